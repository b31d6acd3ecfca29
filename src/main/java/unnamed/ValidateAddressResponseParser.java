/*
 * Turns a JSON response string into a ValidateAddressResponse; any exception while parsing or
 * building it is printed and null is returned.
 */
package unnamed;

import org.json.JSONObject;

import print.io.beans.response.ValidateAddressResponse;

class ValidateAddressResponseParser implements StringResolver<ValidateAddressResponse> {
    @Override
    public ValidateAddressResponse resolve(String responseString) {
        try {
            return new ValidateAddressResponse(new JSONObject(responseString));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
