package print.io;

import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductVariantsResponse;

import unnamed.RetryingRequest;

/**
 * Keeps the whole variant list for later style switches and picks the current variant by the SKU
 * from the intent.
 */
class ActivityCaseColorStyle$1$3 extends RetryingRequest<ProductVariantsResponse> {
    final ActivityCaseColorStyle$1 parent;

    ActivityCaseColorStyle$1$3(ActivityCaseColorStyle$1 parent) {
        this.parent = parent;
    }

    public void onResponse(ProductVariantsResponse response) {
        this.parent.activity.variants = response.getProductVariants();
        this.parent.activity.variant = ProductVariant.findBySku(response.getProductVariants(), this.parent.variantSku);
    }
}
