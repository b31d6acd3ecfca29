package print.io.beans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A photo chosen from a photo source. Its file is downloaded to
 * {@code <PHOTOS dir>/<uniqueId>.jpg}, so the unique id is derived from the source and the URL and
 * stays the same across sessions. Photos are equal when their unique ids are. It is parcelled as
 * its JSON text.
 */
public class GenericPhoto extends JsonParcelable {
    private int uniqueId;
    private int service;
    private String imageUrl;
    private String thumbnailUrl;
    private int width;
    private int height;
    private int indexOfPhoto;
    private String uploadedImageUrl;
    private boolean imageUrlPubliclyAccessible;
    private String localThumbnailUrl;

    /**
     * A photo of the source with the service id. Only http(s) URLs count as publicly accessible.
     */
    public GenericPhoto(int service, String imageUrl, String thumbnailUrl, int width, int height) {
        this.service = service;
        this.imageUrl = imageUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.width = width;
        this.height = height;
        // The id is the String hash of "<service>:<url>". For example, service 3 and "a.jpg" hash
        // "3:a.jpg", and a null URL hashes "3:null". Equal source and URL always give the same id,
        // and so the same file.
        this.uniqueId = (service + ":" + imageUrl).hashCode();
        this.imageUrlPubliclyAccessible = imageUrl != null && imageUrl.matches("(?i)https?://.*");
    }

    /**
     * Keys: uniqueId, service, imageUrl, thumbnailUrl, width, height, indexOfPhoto,
     * uploadedImageUrl, imageUrlPubliclyAccessible, localThumbnailUrl.
     */
    public GenericPhoto(JSONObject json) throws JSONException {
        // Read back rather than recomputed, so a restored photo keeps its id and file name. A
        // missing id throws.
        uniqueId = json.getInt("uniqueId");
        // Absent numbers read as 0 and the flag as false.
        service = json.optInt("service");
        imageUrl = Json.optString(json, "imageUrl");
        thumbnailUrl = Json.optString(json, "thumbnailUrl");
        width = json.optInt("width");
        height = json.optInt("height");
        indexOfPhoto = json.optInt("indexOfPhoto");
        uploadedImageUrl = Json.optString(json, "uploadedImageUrl");
        imageUrlPubliclyAccessible = json.optBoolean("imageUrlPubliclyAccessible");
        localThumbnailUrl = Json.optString(json, "localThumbnailUrl");
    }

    public int getUniqueId() {
        return uniqueId;
    }

    /**
     * The service id of the photo source the photo comes from.
     */
    public int getService() {
        return service;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Size changes leave uniqueId alone, so equality and the file name are unaffected.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getIndexOfPhoto() {
        return indexOfPhoto;
    }

    public void setIndexOfPhoto(int indexOfPhoto) {
        this.indexOfPhoto = indexOfPhoto;
    }

    public String getUploadedImageUrl() {
        return uploadedImageUrl;
    }

    public void setUploadedImageUrl(String uploadedImageUrl) {
        this.uploadedImageUrl = uploadedImageUrl;
    }

    public boolean isImageUrlPubliclyAccessible() {
        return imageUrlPubliclyAccessible;
    }

    /**
     * Can be changed after construction, independent of the URL.
     */
    public void setImageUrlPubliclyAccessible(boolean imageUrlPubliclyAccessible) {
        this.imageUrlPubliclyAccessible = imageUrlPubliclyAccessible;
    }

    public String getLocalThumbnailUrl() {
        return localThumbnailUrl;
    }

    public void setLocalThumbnailUrl(String localThumbnailUrl) {
        this.localThumbnailUrl = localThumbnailUrl;
    }

    public JSONObject toJson() {
        return Json.build(() -> new JSONObject().put("uniqueId", uniqueId).put("service", service).put("imageUrl", imageUrl)
                .put("thumbnailUrl", thumbnailUrl).put("width", width).put("height", height)
                .put("indexOfPhoto", indexOfPhoto).put("uploadedImageUrl", uploadedImageUrl)
                .put("imageUrlPubliclyAccessible", imageUrlPubliclyAccessible)
                .put("localThumbnailUrl", localThumbnailUrl));
    }

    @Override
    public boolean equals(Object o) {
        // Only uniqueId counts, so the same source and URL make one photo whatever its size or
        // upload state. This matches hashCode().
        return o instanceof GenericPhoto && ((GenericPhoto) o).uniqueId == uniqueId;
    }

    @Override
    public int hashCode() {
        return uniqueId;
    }

    public static final Creator<GenericPhoto> CREATOR = Json.creator(GenericPhoto::new, GenericPhoto[]::new);
}
