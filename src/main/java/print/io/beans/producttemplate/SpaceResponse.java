package print.io.beans.producttemplate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.Json;

/**
 * A page of a product template as the build info gives it. A {@link Space} is made from it for
 * each design.
 */
public class SpaceResponse {
    /**
     * Page number from 1, not from 0. When the key is missing it defaults to 1.
     */
    int index;
    int printWidth;
    int printHeight;
    List<Layer> layers = new ArrayList<Layer>();

    /**
     * Keys: index (int, 1-based page number), printWidth, printHeight (int, print pixels), layers
     * [Layer].
     */
    public SpaceResponse(JSONObject json) throws JSONException {
        index = json.optInt("index", 1);
        // Both print sizes are required. getInt throws JSONException when a key is missing or is
        // not a number.
        printWidth = json.getInt("printWidth");
        printHeight = json.getInt("printHeight");
        // The loop calls length() with no null check, so it relies on optArray returning an array
        // when the key is missing.
        JSONArray array = Json.optArray(json, "layers");
        for (int i = 0; i < array.length(); i++) {
            layers.add(new Layer(array.getJSONObject(i)));
        }
    }

    public int getImageLayersCount() {
        return Space.countImageLayers(layers);
    }
}
