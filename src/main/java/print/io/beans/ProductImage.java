package print.io.beans;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An image of a product with the places it is meant for ("AppDetails" for the details pager).
 */
public class ProductImage {
    private String url;
    private List<String> types;

    /**
     * Keys: url (string), types (array of strings).
     */
    public ProductImage(JSONObject json) {
        url = Json.optString(json, "url");
        // The places the image is meant for, e.g. "AppDetails".
        types = Json.optStrings(json, "types");
    }

    public String getUrl() {
        return url;
    }

    public List<String> getTypes() {
        // The list is returned as held, so changes to it reach this image.
        return types;
    }

    public JSONObject toJson() {
        return Json.build(() -> new JSONObject().put("url", url).put("types", new JSONArray(types)));
    }
}
