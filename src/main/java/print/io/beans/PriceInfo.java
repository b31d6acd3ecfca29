package print.io.beans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A price as the API gives it: the number and its text in the requested currency.
 */
public class PriceInfo {
    private double price;
    private String formattedPrice;

    /**
     * Keys: price (number, required), formattedPrice (string).
     */
    public PriceInfo(JSONObject json) throws JSONException {
        // A missing or non-numeric price throws, so a product whose priceInfo lacks it fails to
        // parse.
        price = json.getDouble("price");
        formattedPrice = Json.optString(json, "formattedPrice");
    }

    /**
     * The price object under the key, or null when there is none.
     */
    public static PriceInfo opt(JSONObject json, String key) throws JSONException {
        JSONObject o = json.optJSONObject(key);
        // A missing key and a value that is not an object both give null, not an error.
        return o == null ? null : new PriceInfo(o);
    }

    public double getPrice() {
        return price;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public JSONObject toJson() {
        return Json.build(() -> new JSONObject().put("price", price).put("formattedPrice", formattedPrice));
    }
}
