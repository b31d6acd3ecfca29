package print.io.beans.productvariants;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.Json;
import print.io.beans.PriceInfo;

/**
 * A way an order item can be shipped.
 */
public class ShipOption {
    private String name;
    private int id;
    private PriceInfo price;

    /**
     * Keys: id (int), name (string), price {PriceInfo}.
     */
    public ShipOption(JSONObject json) throws JSONException {
        // Only name, id and price are read from the answer.
        name = Json.optString(json, "name");
        // A missing id is 0.
        id = json.optInt("id");
        price = PriceInfo.opt(json, "price");
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public PriceInfo getPrice() {
        return price;
    }
}
