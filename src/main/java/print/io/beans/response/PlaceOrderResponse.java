package print.io.beans.response;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.Json;
import print.io.beans.PriceInfo;

/**
 * The order the server stored.
 */
public class PlaceOrderResponse {
    private String orderId;
    private String status;
    private PriceInfo total;

    /**
     * Keys: orderId (string, required), status (string, e.g. "UNPAID"), total {PriceInfo}
     * (optional).
     */
    public PlaceOrderResponse(JSONObject json) throws JSONException {
        // Required. A response without an orderId throws rather than giving an order with no id.
        orderId = json.getString("orderId");
        status = Json.optString(json, "status");
        // The total may be absent, so read it through the optional path.
        total = PriceInfo.opt(json, "total");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getStatus() {
        return status;
    }

    public PriceInfo getTotal() {
        return total;
    }
}
