/*
 * Builds the JSON body that RestClient posts both for a price estimate and to place an order, from
 * a currency, promo code, shipping address and item lines. The item list is stored as passed in,
 * so later changes the caller makes to it show up in later JSON.
 */
package print.io.beans.productvariants;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import print.io.beans.Json;

/**
 * An order sent for a price estimate or to be placed.
 */
public class Order {
    private final String currencyCode;
    private final String promoCode;
    private final Address shippingAddress;
    private final List<OrderItem> items;

    public Order(String currencyCode, String promoCode, Address shippingAddress, List<OrderItem> items) {
        this.currencyCode = currencyCode;
        this.promoCode = promoCode;
        this.shippingAddress = shippingAddress;
        this.items = items;
    }

    /**
     * Keys: currencyCode, promoCode, shippingAddress {Address}, items [OrderItem].
     */
    public JSONObject toJson() {
        // Both items and shippingAddress are dereferenced here, so neither may be null when toJson
        // is called.
        return Json.build(() -> {
            JSONArray array = new JSONArray();
            for (OrderItem item : items) {
                array.put(item.toJson());
            }
            return new JSONObject().put("currencyCode", currencyCode).put("promoCode", promoCode)
                    .put("shippingAddress", shippingAddress.toJson()).put("items", array);
        });
    }
}
