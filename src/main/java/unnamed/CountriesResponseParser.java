/*
 * Builds a CountriesResponse from a JSON response string; if parsing or construction throws, the
 * stack trace is printed and null returned.
 */
package unnamed;

import org.json.JSONObject;

import print.io.beans.response.CountriesResponse;

class CountriesResponseParser implements StringResolver<CountriesResponse> {
    @Override
    public CountriesResponse resolve(String responseString) {
        try {
            return new CountriesResponse(new JSONObject(responseString));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
