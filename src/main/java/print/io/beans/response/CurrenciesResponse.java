/*
 * Parses the currencies answer into Currency beans in server order; getCurrencies hands out the
 * live list.
 */
package print.io.beans.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.Currency;
import print.io.beans.Json;

/**
 * The currencies prices can be shown in.
 */
public class CurrenciesResponse {
    private List<Currency> currencies = new ArrayList<Currency>();

    /**
     * Keys: currencies [Currency].
     */
    public CurrenciesResponse(JSONObject json) throws JSONException {
        // A non-object entry makes getJSONObject throw JSONException, which aborts the whole parse
        // through the constructor's throws clause.
        JSONArray array = Json.optArray(json, "currencies");
        for (int i = 0; i < array.length(); i++) {
            currencies.add(new Currency(array.getJSONObject(i)));
        }
    }

    public List<Currency> getCurrencies() {
        return currencies;
    }
}
