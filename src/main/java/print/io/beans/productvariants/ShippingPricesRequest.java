package print.io.beans.productvariants;

import org.json.JSONArray;
import org.json.JSONObject;

import print.io.beans.Json;

/**
 * Asks for the shipping options of the SKUs of an order to a country, priced in a currency.
 */
public class ShippingPricesRequest {
    private String countryCode;
    private String currencyCode;
    private JSONArray items = new JSONArray();

    public ShippingPricesRequest(String countryCode, String currencyCode) {
        this.countryCode = countryCode;
        this.currencyCode = currencyCode;
    }

    public void addItem(String sku, int quantity) {
        // Items are appended in call order. Adding the same SKU twice sends two entries rather
        // than summing them.
        Json.build(() -> items.put(new JSONObject().put("sku", sku).put("quantity", quantity)));
    }

    /**
     * Keys: countryCode, currencyCode, items [{sku, quantity}].
     */
    public JSONObject toJson() {
        // Every item added so far is sent, so add all items before building the request.
        return Json.build(() -> new JSONObject().put("countryCode", countryCode).put("currencyCode", currencyCode)
                .put("items", items));
    }
}
