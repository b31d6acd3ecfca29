/*
 * Turns a JSON response string into a CurrenciesResponse; any exception while parsing or building
 * it is printed and null is returned.
 */
package unnamed;

import org.json.JSONObject;

import print.io.beans.response.CurrenciesResponse;

class CurrenciesResponseParser implements StringResolver<CurrenciesResponse> {
    @Override
    public CurrenciesResponse resolve(String responseString) {
        try {
            return new CurrenciesResponse(new JSONObject(responseString));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
