/*
 * Holds one designed product in the cart and moves it to and from JSON. The field constructor
 * keeps what it is given, and the JSON constructor reads back the keys that toJson writes. clone
 * makes its copy by writing the item to JSON and reading it back, so toJson and the JSON
 * constructor must keep the same key names and types. The photo lists are kept separately from the
 * other fields and are set after construction.
 */
package print.io.beans.cart;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.CustomizeProduct;
import print.io.beans.Json;
import print.io.beans.Product;
import print.io.beans.productvariants.ProductVariant;

/**
 * A designed product in the cart: product, variant and design, the wrap colour (-2 for none), the
 * preview image, quantity and unit price (-1 once the variant is gone), and the chosen photos
 * (their bundle keys and JSON) to reopen the design with.
 */
public class CartItem {
    private Product product;
    private ProductVariant productVariant;
    private CustomizeProduct customizeProduct;
    private int selectedColor;
    private String productImage;
    private int quantity;
    private double price;
    private int photoCount;
    /**
     * Both lists start empty, so an item built from its parts has no photos until the setters are
     * called.
     */
    private List<String> selectedPhotosNames = new ArrayList<String>();
    private List<String> selectedPhotosJson = new ArrayList<String>();

    public CartItem(Product product, ProductVariant productVariant, CustomizeProduct customizeProduct, int selectedColor,
            String productImage, int quantity, double price, int photoCount) {
        this.product = product;
        this.productVariant = productVariant;
        this.customizeProduct = customizeProduct;
        this.selectedColor = selectedColor;
        this.productImage = productImage;
        this.quantity = quantity;
        this.price = price;
        this.photoCount = photoCount;
    }

    /**
     * Keys: product {Product}, productVariant {ProductVariant}, customizeProduct
     * {CustomizeProduct}, selectedColor, productImage (optional), quantity, price, photoCount,
     * selectedPhotosNames and selectedPhotosJson (arrays of strings).
     */
    public CartItem(JSONObject json) throws JSONException {
        // A missing product, productVariant, customizeProduct, selectedColor, quantity or price
        // makes the org.json getters throw JSONException. A missing photoCount reads as 0.
        this(new Product(json.getJSONObject("product")), new ProductVariant(json.getJSONObject("productVariant")),
                new CustomizeProduct(json.getJSONObject("customizeProduct")), json.getInt("selectedColor"),
                Json.optString(json, "productImage"), json.getInt("quantity"), json.getDouble("price"),
                json.optInt("photoCount"));
        // These are assigned after this(...) because the delegating constructor has no photo
        // parameters. They replace the empty defaults.
        selectedPhotosNames = Json.optStrings(json, "selectedPhotosNames");
        selectedPhotosJson = Json.optStrings(json, "selectedPhotosJson");
    }

    public Product getProduct() {
        return product;
    }

    public int getProductId() {
        return product.getId();
    }

    public ProductVariant getProductVariant() {
        return productVariant;
    }

    public CustomizeProduct getCustomizeProduct() {
        return customizeProduct;
    }

    public void setCustomizeProduct(CustomizeProduct customizeProduct) {
        this.customizeProduct = customizeProduct;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public String getProductImage() {
        return productImage;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getPrice() {
        return price;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * Returns the stored list itself, so changes to it change this item.
     */
    public List<String> getSelectedPhotosNames() {
        return selectedPhotosNames;
    }

    /**
     * Keeps the caller's list rather than a copy, so the caller's later edits show here too.
     */
    public void setSelectedPhotosNames(List<String> selectedPhotosNames) {
        this.selectedPhotosNames = selectedPhotosNames;
    }

    public List<String> getSelectedPhotosJson() {
        return selectedPhotosJson;
    }

    public void setSelectedPhotosJson(List<String> selectedPhotosJson) {
        this.selectedPhotosJson = selectedPhotosJson;
    }

    /**
     * A deep copy, so edits of the copy do not reach the cart.
     */
    @Override
    public Object clone() {
        // Every nested object and list in the copy is rebuilt from JSON. Changing a quantity,
        // price or photo list on the copy therefore leaves this item untouched.
        return Json.build(() -> new CartItem(toJson()));
    }

    /**
     * org.json drops a key whose value is put as null, so a null productImage is left out; the
     * JSON constructor reads that key as optional. The lists are wrapped in JSONArray so they are
     * written as arrays of strings.
     */
    public JSONObject toJson() {
        return Json.build(() -> new JSONObject().put("product", product.toJson()).put("productVariant", productVariant.toJson())
                .put("customizeProduct", customizeProduct.toJson()).put("selectedColor", selectedColor)
                .put("productImage", productImage).put("quantity", quantity).put("price", price)
                .put("photoCount", photoCount).put("selectedPhotosNames", new JSONArray(selectedPhotosNames))
                .put("selectedPhotosJson", new JSONArray(selectedPhotosJson)));
    }
}
