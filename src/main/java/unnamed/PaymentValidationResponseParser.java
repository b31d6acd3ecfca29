/*
 * Parses a response string as JSON into a PaymentValidationResponse; any exception from parsing or
 * construction is printed and the method returns null.
 */
package unnamed;

import org.json.JSONObject;

import print.io.beans.response.PaymentValidationResponse;

class PaymentValidationResponseParser implements StringResolver<PaymentValidationResponse> {
    @Override
    public PaymentValidationResponse resolve(String responseString) {
        try {
            return new PaymentValidationResponse(new JSONObject(responseString));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
