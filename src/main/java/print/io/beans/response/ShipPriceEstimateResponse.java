package print.io.beans.response;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.Json;
import print.io.beans.PriceInfo;

/**
 * How long shipping one product takes and what it costs at least.
 */
public class ShipPriceEstimateResponse {
    private String estShipDays;
    private PriceInfo minPrice;

    /**
     * Keys: estShipDays (string, e.g. "5-7"), minPrice {PriceInfo} (optional).
     */
    public ShipPriceEstimateResponse(JSONObject json) throws JSONException {
        // Kept as text because the value can be a range such as "5-7", not a single number.
        estShipDays = Json.optString(json, "estShipDays");
        minPrice = PriceInfo.opt(json, "minPrice");
    }

    public String getEstShipDays() {
        return estShipDays;
    }

    /**
     * The lowest shipping price, or null when there is none.
     */
    public PriceInfo getMinPrice() {
        return minPrice;
    }
}
