package print.io.beans.producttemplate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.Json;

/**
 * A layout of a product variant from the build info: its name and its pages.
 */
public class ProductBuildOption {
    private String name;
    private String imageUrl;
    private List<SpaceResponse> spaces = new ArrayList<SpaceResponse>();

    /**
     * Keys: name (string), imageUrl (string, optional), spaces [SpaceResponse].
     */
    public ProductBuildOption(JSONObject json) throws JSONException {
        name = Json.optString(json, "name");
        imageUrl = Json.optString(json, "imageUrl");
        JSONArray array = Json.optArray(json, "spaces");
        for (int i = 0; i < array.length(); i++) {
            spaces.add(new SpaceResponse(array.getJSONObject(i)));
        }
    }

    /**
     * The first option with the name, ignoring case, or null.
     */
    public static ProductBuildOption findByName(List<ProductBuildOption> options, String name) {
        // A null list throws; when names repeat, the first option wins.
        for (ProductBuildOption option : options) {
            // Called on the option's name, so a null argument matches nothing.
            if (option.getName().equalsIgnoreCase(name)) {
                return option;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<SpaceResponse> getSpaceResponses() {
        // The live list, not a copy.
        return spaces;
    }
}
