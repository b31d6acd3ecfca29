package print.io.beans.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The country and currency the server suggests for this user.
 */
public class UserInfoResponse {
    private String countryCode;
    private String currencyCode;

    /**
     * Keys: countryCode (string, required), currencyCode (string, required).
     */
    public UserInfoResponse(JSONObject json) throws JSONException {
        // Both keys are required. getString throws JSONException when either is missing, so no
        // half-filled response exists.
        countryCode = json.getString("countryCode");
        currencyCode = json.getString("currencyCode");
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
