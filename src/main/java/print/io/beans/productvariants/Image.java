package print.io.beans.productvariants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One print image of an order item: its index, the product preview URL and the render recipe
 * (see Space.exportImgManip).
 */
public class Image {
    private int index;
    private String productPreviewUrl;
    private String imgManip;
    private String thumbnailUrl;

    public Image(int index, String productPreviewUrl, String imgManip, String thumbnailUrl) {
        this.index = index;
        this.productPreviewUrl = productPreviewUrl;
        this.imgManip = imgManip;
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * org.json drops a key put with a null value, so a null URL or recipe is left out of the JSON.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("index", index).put("productPreviewUrl", productPreviewUrl).put("imgManip", imgManip)
                .put("thumbnailUrl", thumbnailUrl);
    }
}
