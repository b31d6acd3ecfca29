/*
 * Holds one catalogue product read from the API's JSON. The JSON constructor needs id and
 * priceInfo and throws JSONException without them, while absent arrays become empty lists through
 * Json.optArray. toJson writes the same keys back, so the JSON constructor can rebuild an equal
 * product; JsonParcelable writes that text into a parcel and CREATOR reads it back through the
 * constructor. The static helpers look a product up by id or filter a list by category id.
 */
package print.io.beans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product of the catalogue. It is parcelled as its JSON text.
 */
public class Product extends JsonParcelable {
    /**
     * The category id of the synthetic "All" entry of the category list.
     */
    private static final int CATEGORY_ALL = 9;

    private int id;
    private String name;
    private List<ProductCategory> categories = new ArrayList<ProductCategory>();
    private String featuredImage;
    private String gridImage;
    private List<ProductInfo> info = new ArrayList<ProductInfo>();
    private PriceInfo priceInfo;
    private PriceInfo retailPrice;
    private List<ProductImage> images = new ArrayList<ProductImage>();
    private boolean comingSoon;
    private boolean featured;

    /**
     * Keys: id (int, required), name, categories [ProductCategory], featuredImage, gridImage,
     * info [ProductInfo], priceInfo {PriceInfo} (required), retailPrice {PriceInfo} (optional),
     * images [ProductImage], comingSoon (boolean), featured (boolean).
     */
    public Product(JSONObject json) throws JSONException {
        // getInt throws when id is missing, so a product without an id fails to load at all.
        id = json.getInt("id");
        name = Json.optString(json, "name");
        // The one array variable is reused for categories, info and images; each loop reads it
        // right after it is set.
        JSONArray array = Json.optArray(json, "categories");
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws when an element is not an object, so one bad entry fails the
            // whole product.
            categories.add(new ProductCategory(array.getJSONObject(i)));
        }
        featuredImage = Json.optString(json, "featuredImage");
        gridImage = Json.optString(json, "gridImage");
        array = Json.optArray(json, "info");
        for (int i = 0; i < array.length(); i++) {
            info.add(new ProductInfo(array.getJSONObject(i)));
        }
        // getJSONObject throws when priceInfo is missing, so a product built here always has a
        // non-null priceInfo, and toJson depends on that.
        priceInfo = new PriceInfo(json.getJSONObject("priceInfo"));
        // Unlike priceInfo, a missing retailPrice gives null rather than an error.
        retailPrice = PriceInfo.opt(json, "retailPrice");
        array = Json.optArray(json, "images");
        for (int i = 0; i < array.length(); i++) {
            images.add(new ProductImage(array.getJSONObject(i)));
        }
        comingSoon = json.optBoolean("comingSoon");
        featured = json.optBoolean("featured");
    }

    /**
     * The first product with the id, or null.
     */
    public static Product findById(List<Product> products, int id) {
        if (products != null) {
            for (Product product : products) {
                // With duplicate ids the earlier product in the list wins.
                if (product.getId() == id) {
                    return product;
                }
            }
        }
        return null;
    }

    /**
     * A new list of the products in the category; category 9 ("All") takes every product.
     */
    public static List<Product> getProductsWithCategory(List<Product> products, int categoryId) {
        List<Product> result = new ArrayList<Product>();
        if (products != null) {
            for (Product product : products) {
                // The "All" check comes first, so a product with no categories is still listed
                // under 9. For example, a product in categories [2, 5] is listed for 2, 5 and 9,
                // but not for 3.
                if (categoryId == CATEGORY_ALL) {
                    result.add(product);
                    continue;
                }
                for (ProductCategory category : product.getCategories()) {
                    if (category.getId() == categoryId) {
                        result.add(product);
                        // The break adds a product only once, even when it lists the same category
                        // twice.
                        break;
                    }
                }
            }
        }
        return result;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<ProductCategory> getCategories() {
        return categories;
    }

    public String getFeaturedImage() {
        return featuredImage;
    }

    public String getGridImage() {
        return gridImage;
    }

    public List<ProductInfo> getInfo() {
        return info;
    }

    public PriceInfo getPriceInfo() {
        return priceInfo;
    }

    /**
     * The price before discount, or null when there is none.
     */
    public PriceInfo getRetailPrice() {
        return retailPrice;
    }

    /**
     * Returns the field itself, so changes to the list change this product and what it writes to a
     * parcel.
     */
    public List<ProductImage> getProductImage() {
        return images;
    }

    public boolean isComingSoon() {
        return comingSoon;
    }

    public boolean isFeatured() {
        return featured;
    }

    public JSONObject toJson() {
        return Json.build(() -> {
            JSONArray categoriesJson = new JSONArray();
            for (ProductCategory category : categories) {
                categoriesJson.put(category.toJson());
            }
            JSONArray infoJson = new JSONArray();
            for (ProductInfo item : info) {
                infoJson.put(item.toJson());
            }
            JSONArray imagesJson = new JSONArray();
            for (ProductImage image : images) {
                imagesJson.put(image.toJson());
            }
            // Putting a null value removes the key in org.json, so a missing retailPrice or name
            // is left out and reads back as null.
            return new JSONObject().put("id", id).put("name", name).put("categories", categoriesJson)
                    .put("featuredImage", featuredImage).put("gridImage", gridImage).put("info", infoJson)
                    .put("priceInfo", priceInfo.toJson())
                    .put("retailPrice", retailPrice == null ? null : retailPrice.toJson())
                    .put("images", imagesJson).put("comingSoon", comingSoon).put("featured", featured);
        });
    }

    /**
     * Builds the product from the parcelled text with the JSON constructor; a JSONException is
     * rethrown as an IllegalStateException.
     */
    public static final Creator<Product> CREATOR = Json.creator(Product::new, Product[]::new);
}
