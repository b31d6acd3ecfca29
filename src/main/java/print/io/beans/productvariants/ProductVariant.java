package print.io.beans.productvariants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.Json;
import print.io.beans.JsonParcelable;
import print.io.beans.PriceInfo;

/**
 * One orderable variant (SKU) of a product: its options, price and how many images it takes. It
 * is parcelled as its JSON text.
 */
public class ProductVariant extends JsonParcelable {
    private String sku;
    private int maxImages;
    private List<Option> options = new ArrayList<Option>();
    private PriceInfo priceInfo;

    /**
     * Keys: sku (string, required), maxImages (int), options [Option], priceInfo {PriceInfo}
     * (required).
     */
    public ProductVariant(JSONObject json) throws JSONException {
        // The SKU is required, so getSku never returns null in findBySku.
        sku = json.getString("sku");
        maxImages = json.optInt("maxImages");
        JSONArray array = Json.optArray(json, "options");
        for (int i = 0; i < array.length(); i++) {
            options.add(new Option(array.getJSONObject(i)));
        }
        // The price is required. A variant without priceInfo fails the whole response it comes in.
        priceInfo = new PriceInfo(json.getJSONObject("priceInfo"));
    }

    /**
     * The variant with the SKU, ignoring case; null when the list is null or has none.
     */
    public static ProductVariant findBySku(List<ProductVariant> variants, String sku) {
        if (variants != null) {
            for (ProductVariant variant : variants) {
                // A null sku argument matches nothing, because equalsIgnoreCase(null) is false.
                if (variant.getSku().equalsIgnoreCase(sku)) {
                    return variant;
                }
            }
        }
        return null;
    }

    /**
     * A new list of the variants that have every given option (same name and value, ignoring
     * case).
     */
    public static List<ProductVariant> filterProductVariants(List<ProductVariant> variants, List<Option> options) {
        List<ProductVariant> result = new ArrayList<ProductVariant>();
        // Order is kept. An empty options list keeps every variant.
        for (ProductVariant variant : variants) {
            boolean matches = true;
            for (Option wanted : options) {
                // Only the variant's first option with that name is compared.
                Option own = Option.findByName(variant.getOptions(), wanted.getName());
                if (own == null || !own.getValue().equalsIgnoreCase(wanted.getValue())) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                result.add(variant);
            }
        }
        return result;
    }

    /**
     * True when all variants cost the same (also for a null or empty list).
     */
    public static boolean haveSamePrice(List<ProductVariant> variants) {
        if (variants != null) {
            for (ProductVariant variant : variants) {
                // Each price is compared with the first, including the first with itself. With an
                // empty list the loop never runs, so get(0) is never reached.
                if (variant.getPriceInfo().getPrice() != variants.get(0).getPriceInfo().getPrice()) {
                    return false;
                }
            }
        }
        return true;
    }

    public String getSku() {
        return sku;
    }

    public int getMaxImages() {
        return maxImages;
    }

    public List<Option> getOptions() {
        return options;
    }

    public PriceInfo getPriceInfo() {
        return priceInfo;
    }

    /**
     * Writes the same keys the constructor reads. A field added to only one side is lost when the
     * variant is parcelled.
     */
    public JSONObject toJson() {
        return Json.build(() -> {
            JSONArray optionsJson = new JSONArray();
            for (Option option : options) {
                optionsJson.put(option.toJson());
            }
            return new JSONObject().put("sku", sku).put("maxImages", maxImages).put("options", optionsJson)
                    .put("priceInfo", priceInfo.toJson());
        });
    }

    /**
     * Android looks up a Parcelable's public static field named CREATOR to rebuild it from a
     * Parcel.
     */
    public static final Creator<ProductVariant> CREATOR = Json.creator(ProductVariant::new, ProductVariant[]::new);
}
