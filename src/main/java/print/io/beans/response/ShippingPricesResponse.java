package print.io.beans.response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.Json;
import print.io.beans.productvariants.ShipOption;

/**
 * The ways each SKU of an order can be shipped.
 */
public class ShippingPricesResponse {
    /**
     * Keyed by SKU. A SKU listed twice keeps only the options of its last entry.
     */
    private Map<String, List<ShipOption>> shipOptions = new HashMap<String, List<ShipOption>>();

    /**
     * Keys: items [{sku (string, required), shipOptions [ShipOption]}].
     */
    public ShippingPricesResponse(JSONObject json) throws JSONException {
        JSONArray items = Json.optArray(json, "items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            List<ShipOption> options = new ArrayList<ShipOption>();
            JSONArray array = Json.optArray(item, "shipOptions");
            for (int j = 0; j < array.length(); j++) {
                // The options keep the order of the server's array.
                options.add(new ShipOption(array.getJSONObject(j)));
            }
            // A missing sku throws JSONException and no response is made.
            shipOptions.put(item.getString("sku"), options);
        }
    }

    /**
     * The options for the SKU; empty when it has none.
     */
    public List<ShipOption> getShipOptions(String sku) {
        List<ShipOption> options = shipOptions.get(sku);
        // Returns a new list for an unknown SKU, so adding to it never changes what is stored.
        return options != null ? options : new ArrayList<ShipOption>();
    }
}
