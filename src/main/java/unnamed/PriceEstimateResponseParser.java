package unnamed;

import org.json.JSONObject;

import print.io.beans.response.PriceEstimateResponse;

/**
 * Parses a price estimate response; malformed input yields null after printing the error.
 */
class PriceEstimateResponseParser implements ResultCallback<PriceEstimateResponse> {
    @Override
    public PriceEstimateResponse parse(String responseString) {
        try {
            return new PriceEstimateResponse(new JSONObject(responseString));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
