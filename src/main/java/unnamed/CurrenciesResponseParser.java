package unnamed;

import org.json.JSONObject;

import print.io.beans.response.CurrenciesResponse;

/**
 * Parses a currencies response; malformed input yields null after printing the error.
 */
class CurrenciesResponseParser implements ResultCallback<CurrenciesResponse> {
    @Override
    public CurrenciesResponse parse(String responseString) {
        try {
            return new CurrenciesResponse(new JSONObject(responseString));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
