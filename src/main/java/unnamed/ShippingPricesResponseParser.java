/*
 * Parses a response string as JSON into a ShippingPricesResponse; any exception from parsing or
 * construction is printed and null is returned.
 */
package unnamed;

import org.json.JSONObject;

import print.io.beans.response.ShippingPricesResponse;

class ShippingPricesResponseParser implements StringResolver<ShippingPricesResponse> {
    @Override
    public ShippingPricesResponse resolve(String responseString) {
        try {
            return new ShippingPricesResponse(new JSONObject(responseString));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
