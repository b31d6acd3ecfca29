package print.io.beans.response;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.PriceInfo;

/**
 * An amount converted into another currency.
 */
public class ConvertedCurrencyResponse {
    private PriceInfo converted;

    /**
     * Keys: converted {PriceInfo} (required; in the target currency).
     */
    public ConvertedCurrencyResponse(JSONObject json) throws JSONException {
        // Required. getJSONObject throws JSONException when it is missing or not an object.
        converted = new PriceInfo(json.getJSONObject("converted"));
    }
}
