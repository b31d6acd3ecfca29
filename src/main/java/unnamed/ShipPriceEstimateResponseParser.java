/*
 * Turns a JSON response string into a ShipPriceEstimateResponse; any exception while parsing or
 * building it is printed and null is returned.
 */
package unnamed;

import org.json.JSONObject;

import print.io.beans.response.ShipPriceEstimateResponse;

class ShipPriceEstimateResponseParser implements StringResolver<ShipPriceEstimateResponse> {
    @Override
    public ShipPriceEstimateResponse resolve(String responseString) {
        try {
            return new ShipPriceEstimateResponse(new JSONObject(responseString));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
