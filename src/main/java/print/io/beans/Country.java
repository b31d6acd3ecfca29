package print.io.beans;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SearchableArrayAdapter.LabeledItem;

/**
 * A country products ship to. Kept in the preferences as its JSON text.
 */
public class Country implements LabeledItem {
    private String code;
    private String name;
    private String flagUrl;

    /**
     * Keys: code (string, required, e.g. "US"), name (string), flagUrl (string).
     */
    public Country(JSONObject json) throws JSONException {
        // Only code is required. getString throws when it is missing, and fromJson turns that into
        // null.
        code = json.getString("code");
        name = Json.optString(json, "name");
        flagUrl = Json.optString(json, "flagUrl");
    }

    /**
     * Reads a country saved by {@link #toJson()}; blank or unreadable text gives null.
     */
    public static Country fromJson(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new Country(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The first country with the code, ignoring case; null when the list is null or has none.
     */
    public static Country findByCode(List<Country> countries, String code) {
        if (countries != null) {
            for (Country country : countries) {
                // equalsIgnoreCase is false for a null argument, so a null code finds nothing.
                if (country.getCode().equalsIgnoreCase(code)) {
                    return country;
                }
            }
        }
        return null;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getLabel() {
        // The searchable list shows the name, which may be null.
        return name;
    }

    public String getFlagUrl() {
        return flagUrl;
    }

    public String toJson() {
        // The keys match the constructor's, so fromJson(toJson()) gives the same fields. A null
        // field drops its key and reads back as null.
        return Json.build(() -> new JSONObject().put("code", code).put("name", name).put("flagUrl", flagUrl).toString());
    }
}
