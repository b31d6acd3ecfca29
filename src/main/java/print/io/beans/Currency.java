package print.io.beans;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A currency prices are shown in. Its format holds "{1}" where the amount goes, e.g. "${1}".
 * Kept in the preferences as its JSON text.
 */
public class Currency {
    private String code;
    private String name;
    private String format;

    /**
     * Keys: code (string, required, e.g. "USD"), name (string), format (string with "{1}").
     */
    public Currency(JSONObject json) throws JSONException {
        // Only code is required. A missing code throws, and fromJson turns that into null.
        code = json.getString("code");
        name = Json.optString(json, "name");
        format = Json.optString(json, "format");
    }

    /**
     * Reads a currency saved by {@link #toJson()}; blank or unreadable text gives null.
     */
    public static Currency fromJson(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return new Currency(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The first currency with the code, ignoring case; null when the list is null or has none.
     */
    public static Currency findByCode(List<Currency> currencies, String code) {
        if (currencies != null) {
            for (Currency currency : currencies) {
                // equalsIgnoreCase is false for a null argument, so a null code finds nothing.
                if (currency.getCode().equalsIgnoreCase(code)) {
                    return currency;
                }
            }
        }
        return null;
    }

    /**
     * Puts the amount (a number or an already formatted string) into the format.
     */
    public String format(Object amount) {
        // Every "{1}" is replaced. For example, "${1}" with 9.99 gives "$9.99", but with 10.0 it
        // gives "$10.0". Pass a formatted string to control decimals.
        return format.replace("{1}", String.valueOf(amount));
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getFormat() {
        return format;
    }

    public String toJson() {
        // The keys match the constructor's, so fromJson(toJson()) gives the same fields.
        return Json.build(() -> new JSONObject().put("code", code).put("name", name).put("format", format).toString());
    }
}
