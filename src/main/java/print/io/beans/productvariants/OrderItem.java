package print.io.beans.productvariants;

import java.util.List;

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
}
