/*
 * Turns a JSON response string into a PriceEstimateResponse; any exception while parsing or
 * building it is printed and null is returned.
 */
package unnamed;

import org.json.JSONObject;

import print.io.beans.response.PriceEstimateResponse;

class PriceEstimateResponseParser implements StringResolver<PriceEstimateResponse> {
    @Override
    public PriceEstimateResponse resolve(String responseString) {
        try {
            return new PriceEstimateResponse(new JSONObject(responseString));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
