/*
 * Parses a JSON photoset reply into Photo items on an AsyncLoadMediaResult, then always calls
 * ready(). On success each array element goes through FlickrNavigator.parsePhoto and null results
 * are dropped. On a failed request, a localized retry message is set instead.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.R;
import print.io.photosource.defaultgenericimpl.AsyncLoadMediaResult;
import print.io.photosource.defaultgenericimpl.items.Photo;

/**
 * Handles the photos of one photoset. The server nests them under photoset.photo.
 * Nothing constructs it: FlickrNavigator uses FlickrPhotosetPhotosCallback.
 */
class FlickrPhotosetPageHandler implements FolderListCallback {
    final FlickrNavigator owner;
    private final AsyncLoadMediaResult result;
    private final int pageSize;

    FlickrPhotosetPageHandler(FlickrNavigator owner, AsyncLoadMediaResult result, int pageSize) {
        this.owner = owner;
        this.result = result;
        this.pageSize = pageSize;
    }

    public void onFolderListResult(boolean success, String response) {
        if (success) {
            List items = new ArrayList();
            int totalPhotos = 0;
            try {
                JSONObject object = new JSONObject(response);
                if ("ok".equals(object.optString("stat"))) {
                    JSONObject photos = object.optJSONObject("photoset");
                    if (photos != null) {
                        JSONArray photo = photos.optJSONArray("photo");
                        if (photo != null) {
                            int innerTotalPhotos = photo.length();
                            totalPhotos = innerTotalPhotos;
                            for (int i = 0; i < innerTotalPhotos; i++) {
                                // optJSONObject yields null for an element that is not an object,
                                // and that null is passed straight to parsePhoto, so parsePhoto
                                // decides whether it becomes an item.
                                JSONObject item = photo.optJSONObject(i);
                                Photo base = FlickrNavigator.parsePhoto(this.owner, item);
                                if (base != null) {
                                    items.add(base);
                                }
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                // A parse error leaves items empty and totalPhotos 0, so an empty page reporting
                // no more media is delivered.
                e.printStackTrace();
            }

            this.result.setItems(items);
            // The raw element count, not the parsed count, is compared with pageSize: 50 elements
            // with pageSize 50 give true even if some were dropped.
            this.result.setHasMoreMedia(totalPhotos == this.pageSize);
        } else {
            this.result.setMessage(FlickrNavigator.getContext(owner).getString(R.string.please_try_again));
        }
        this.result.ready();
    }
}
