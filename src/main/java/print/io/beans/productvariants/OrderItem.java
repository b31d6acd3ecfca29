/*
 * Holds one order line (SKU, template name, quantity, shipping method id) and serializes it for
 * Order.toJson. Images are attached afterwards through setImages, and quantity stays settable, so
 * a line can be adjusted before the order is sent.
 */
package print.io.beans.productvariants;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of an order: a SKU in a template, its quantity, shipping method and print images.
 */
public class OrderItem {
    private int quantity;
    private String sku;
    private String templateName;
    private int shipCarrierMethodId;
    private List<Image> images;

    public OrderItem(int quantity, String sku, String templateName, int shipCarrierMethodId) {
        this.quantity = quantity;
        this.sku = sku;
        this.templateName = templateName;
        this.shipCarrierMethodId = shipCarrierMethodId;
    }

    public String getSku() {
        return sku;
    }

    public String getTemplateName() {
        return templateName;
    }

    public int getShipCarrierMethodId() {
        return shipCarrierMethodId;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    /**
     * Keys: sku, quantity, templateName, shipCarrierMethodId, images [Image].
     */
    public JSONObject toJson() throws JSONException {
        JSONArray array = new JSONArray();
        // The null test sits in the loop condition, so a line whose images were never set still
        // gets an "images" key, holding an empty array.
        for (int i = 0; images != null && i < images.size(); i++) {
            array.put(images.get(i).toJson());
        }
        return new JSONObject().put("sku", sku).put("quantity", quantity).put("templateName", templateName)
                .put("shipCarrierMethodId", shipCarrierMethodId).put("images", array);
    }
}
