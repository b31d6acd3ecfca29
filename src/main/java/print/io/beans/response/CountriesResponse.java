/*
 * Parses the countries answer into Country beans, kept in the order the server sent them.
 */
package print.io.beans.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.Country;
import print.io.beans.Json;

/**
 * The countries products ship to.
 */
public class CountriesResponse {
    private List<Country> countries = new ArrayList<Country>();

    /**
     * Keys: countries [Country].
     */
    public CountriesResponse(JSONObject json) throws JSONException {
        // An entry that is not a JSON object makes getJSONObject throw JSONException, which fails
        // the whole response through the constructor.
        JSONArray array = Json.optArray(json, "countries");
        for (int i = 0; i < array.length(); i++) {
            countries.add(new Country(array.getJSONObject(i)));
        }
    }

    public List<Country> getCountries() {
        return countries;
    }
}
