package print.io.beans.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.Json;
import print.io.beans.productvariants.ProductOption;
import print.io.beans.productvariants.ProductVariant;

/**
 * The variants (SKUs) of one product and the options they are chosen by.
 */
public class ProductVariantsResponse {
    private List<ProductVariant> productVariants = new ArrayList<ProductVariant>();
    private List<ProductOption> productOptions = new ArrayList<ProductOption>();

    /**
     * Keys: productVariants [ProductVariant], productOptions [ProductOption]. The callers pass the
     * product id too, which the answer has no use for.
     */
    public ProductVariantsResponse(JSONObject json, int productId) throws JSONException {
        // Variants are parsed before options. A single malformed variant, for example one without
        // sku or priceInfo, fails the whole response.
        JSONArray array = Json.optArray(json, "productVariants");
        for (int i = 0; i < array.length(); i++) {
            productVariants.add(new ProductVariant(array.getJSONObject(i)));
        }
        array = Json.optArray(json, "productOptions");
        for (int i = 0; i < array.length(); i++) {
            // Option values without a name take their option's name here, so they match the
            // variants' options.
            productOptions.add(new ProductOption(array.getJSONObject(i)));
        }
    }

    public List<ProductVariant> getProductVariants() {
        return productVariants;
    }

    public List<ProductOption> getProductOptions() {
        return productOptions;
    }
}
