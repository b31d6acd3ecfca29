package print.io.beans.response;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.Json;

/**
 * Whether the payment of an order went through.
 */
public class PaymentValidationResponse {
    private boolean paid;
    private String status;

    /**
     * Keys: paid (boolean, required), status (string, e.g. "DECLINED").
     */
    public PaymentValidationResponse(JSONObject json) throws JSONException {
        // org.json's getBoolean takes true/false or the strings "true"/"false". Anything else, or
        // a missing key, throws.
        paid = json.getBoolean("paid");
        status = Json.optString(json, "status");
    }

    public boolean isPaid() {
        return paid;
    }

    public String getStatus() {
        return status;
    }
}
