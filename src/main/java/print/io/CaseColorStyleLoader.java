/*
 * Reads the product ID and variant SKU from the activity's intent and finishes the activity if
 * either is missing. Otherwise it queues the all-products and product-variants requests on a fresh
 * CaseColorStyleBatch and starts it. The ID and SKU stay in fields so the two response callbacks
 * can pick out the matching product and variant.
 */
package print.io;

import unnamed.ApiRequests;
import unnamed.StringUtils;

class CaseColorStyleLoader implements Runnable {
    int productId;
    String variantSku;
    final ActivityCaseColorStyle activity;

    CaseColorStyleLoader(ActivityCaseColorStyle activity) {
        this.activity = activity;
    }

    public void run() {
        activity.load();
        // A previous batch is cancelled before it is replaced.
        if (activity.batchRequest != null) {
            activity.batchRequest.cancel();
        }
        activity.loadRemoteConfig();
        this.productId = activity.getIntent().getIntExtra("PRODUCT_ID", -1);
        if (this.productId == -1) {
            ActivityCaseColorStyle.LOG.warn("Product ID must be defined for this activity.");
            activity.finish();
            return;
        }
        this.variantSku = activity.getIntent().getStringExtra("PRODUCT_VARIANT_SKU");
        if (StringUtils.isBlank(this.variantSku)) {
            ActivityCaseColorStyle.LOG.warn("Product variant SKU must be defined.");
            activity.finish();
            return;
        }
        // Stored on the activity before the requests are queued, so onPause can cancel it.
        activity.batchRequest = new CaseColorStyleBatch(this, activity);
        ApiRequests.getAllProducts(activity.batchRequest, activity, new CaseColorStyleProductCallback(this));
        ApiRequests.getProductVariants(this.productId, activity.batchRequest, activity, new CaseColorStyleVariantsCallback(this));
        activity.batchRequest.start();
        activity.cancel2();
    }
}
