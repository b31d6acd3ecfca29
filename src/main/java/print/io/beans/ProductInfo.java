package print.io.beans;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One entry of a product's description: "Text" paragraphs or a "List" of specs under a key.
 */
public class ProductInfo {
    private String key;
    private String contentType;
    private String[] content;

    /**
     * Keys: contentType (string, "Text" or "List"), content (array of strings), key (string,
     * optional).
     */
    public ProductInfo(JSONObject json) {
        key = Json.optString(json, "key");
        contentType = Json.optString(json, "contentType");
        // Stored as an array; toJson() wraps it back into a list.
        content = Json.optStrings(json, "content").toArray(new String[0]);
    }

    /**
     * Counts the entries whose content type equals the given one, ignoring case.
     */
    public static int countWhereContentType(List<ProductInfo> infos, String contentType) {
        int count = 0;
        // A null list throws.
        for (ProductInfo info : infos) {
            // Called on the argument, so an entry with a null content type never matches; a null
            // argument throws.
            if (contentType.equalsIgnoreCase(info.getContentType())) {
                count++;
            }
        }
        return count;
    }

    public String getKey() {
        return key;
    }

    public String getContentType() {
        return contentType;
    }

    public String[] getContent() {
        // The array itself, not a copy.
        return content;
    }

    public JSONObject toJson() {
        return Json.build(() -> new JSONObject().put("key", key).put("contentType", contentType)
                .put("content", new JSONArray(Arrays.asList(content))));
    }
}
