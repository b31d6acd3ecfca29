/*
 * Parses the build-info answer for one variant into ProductBuildOption beans, kept in server order
 * and returned live by getOptions.
 */
package print.io.beans.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.Json;
import print.io.beans.producttemplate.ProductBuildOption;

/**
 * The layout templates a variant can be designed with.
 */
public class ProductBuildInfoResponse {
    private List<ProductBuildOption> options = new ArrayList<ProductBuildOption>();

    /**
     * Keys: options [ProductBuildOption].
     */
    public ProductBuildInfoResponse(JSONObject json) throws JSONException {
        // A non-object entry in "options" throws JSONException out of the constructor, failing the
        // whole response.
        JSONArray array = Json.optArray(json, "options");
        for (int i = 0; i < array.length(); i++) {
            options.add(new ProductBuildOption(array.getJSONObject(i)));
        }
    }

    public List<ProductBuildOption> getOptions() {
        return options;
    }
}
