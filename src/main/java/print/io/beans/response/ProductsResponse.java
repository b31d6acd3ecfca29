package print.io.beans.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.Json;
import print.io.beans.Product;

/**
 * The catalogue: every product in the requested country, currency and language.
 */
public class ProductsResponse {
    private List<Product> products = new ArrayList<Product>();

    /**
     * Keys: products [Product].
     */
    public ProductsResponse(JSONObject json) throws JSONException {
        // A missing key gives an empty catalogue. One malformed product fails the whole response.
        JSONArray array = Json.optArray(json, "products");
        for (int i = 0; i < array.length(); i++) {
            products.add(new Product(array.getJSONObject(i)));
        }
    }

    /**
     * The live list; the screens filter it in place.
     */
    public List<Product> getProducts() {
        // This is not a copy, so filtering in place changes what later callers see.
        return products;
    }
}
