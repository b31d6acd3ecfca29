/*
 * Parses an order estimate into five PriceInfo parts: subtotal, shipping, discount, tax and total.
 * The total is kept as the server sent it; nothing here adds up the other parts or checks them
 * against it.
 */
package print.io.beans.response;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.PriceInfo;

/**
 * What an order would cost, in the order's currency.
 */
public class PriceEstimateResponse {
    private PriceInfo subtotal;
    private PriceInfo shipping;
    private PriceInfo discount;
    private PriceInfo tax;
    private PriceInfo total;

    /**
     * Keys: subtotal, shipping, discount, tax, total: each {PriceInfo} (required).
     */
    public PriceEstimateResponse(JSONObject json) throws JSONException {
        // getJSONObject throws when a key is missing, so an answer lacking any one of the five
        // parts fails the parse as a whole.
        subtotal = new PriceInfo(json.getJSONObject("subtotal"));
        shipping = new PriceInfo(json.getJSONObject("shipping"));
        discount = new PriceInfo(json.getJSONObject("discount"));
        tax = new PriceInfo(json.getJSONObject("tax"));
        total = new PriceInfo(json.getJSONObject("total"));
    }

    public PriceInfo getSubtotal() {
        return subtotal;
    }

    public PriceInfo getShipping() {
        return shipping;
    }

    public PriceInfo getDiscount() {
        return discount;
    }

    public PriceInfo getTax() {
        return tax;
    }

    public PriceInfo getTotal() {
        return total;
    }
}
