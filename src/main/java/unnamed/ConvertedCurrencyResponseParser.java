/*
 * Parses a response string as JSON into a ConvertedCurrencyResponse; any exception from parsing or
 * construction is printed and the method returns null.
 */
package unnamed;

import org.json.JSONObject;

import print.io.beans.response.ConvertedCurrencyResponse;

class ConvertedCurrencyResponseParser implements StringResolver<ConvertedCurrencyResponse> {
    @Override
    public ConvertedCurrencyResponse resolve(String responseString) {
        try {
            return new ConvertedCurrencyResponse(new JSONObject(responseString));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
