package print.io.beans.cart;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.Json;

/**
 * The cart: its items in order. It is saved as its JSON text (ShoppingCartHelper).
 */
public class ShoppingCart {
    private List<CartItem> items = new ArrayList<CartItem>();

    public ShoppingCart() {
    }

    /**
     * Keys: items [CartItem].
     */
    public ShoppingCart(String json) throws JSONException {
        JSONArray array = Json.optArray(new JSONObject(json), "items");
        for (int i = 0; i < array.length(); i++) {
            items.add(new CartItem(array.getJSONObject(i)));
        }
    }

    /**
     * True when both carts hold the same items (same JSON), or both are null.
     */
    public static boolean haveSameContent(ShoppingCart cart1, ShoppingCart cart2) {
        if (cart1 == null || cart2 == null) {
            // Two nulls are equal; a null and a cart are not.
            return cart1 == cart2;
        }
        // Compares the JSON text, so item order matters as much as any field.
        return cart1.toJson().equals(cart2.toJson());
    }

    /**
     * The items themselves; changes to the list change the cart.
     */
    public List<CartItem> getItems() {
        return items;
    }

    public void addItem(CartItem item) {
        items.add(item);
    }

    public void addItem(CartItem item, int position) {
        // position may run from 0 to the item count; outside that it throws
        // IndexOutOfBoundsException.
        items.add(position, item);
    }

    public CartItem removeItem(int position) {
        // Returns the removed item; a position outside the list throws.
        return items.remove(position);
    }

    public String toJson() {
        JSONArray array = new JSONArray();
        for (CartItem item : items) {
            array.put(item.toJson());
        }
        return Json.build(() -> new JSONObject().put("items", array).toString());
    }
}
