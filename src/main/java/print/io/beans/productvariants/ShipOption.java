package print.io.beans.productvariants;

import org.json.JSONObject;

import print.io.beans.Json;

/**
 * A way an order item can be shipped.
 */
public class ShipOption {
    private String name;

    /**
     * Keys: name (string).
     */
    public ShipOption(JSONObject json) {
        name = Json.optString(json, "name");
    }

    public String getName() {
        return name;
    }
}
