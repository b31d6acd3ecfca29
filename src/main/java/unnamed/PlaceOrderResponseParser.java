/*
 * Builds a PlaceOrderResponse from a JSON response string; if parsing or construction throws, the
 * stack trace is printed and null returned.
 */
package unnamed;

import org.json.JSONObject;

import print.io.beans.response.PlaceOrderResponse;

class PlaceOrderResponseParser implements StringResolver<PlaceOrderResponse> {
    @Override
    public PlaceOrderResponse resolve(String responseString) {
        try {
        	return new PlaceOrderResponse(new JSONObject(responseString));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
