/*
 * Stores the full variant list on the activity for selectCaseStyle's style switching, along with
 * the variant whose SKU matches the intent's SKU, which the batch requires before marking data
 * loaded.
 */
package print.io;

import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductVariantsResponse;

import unnamed.RetryingRequest;

class CaseColorStyleVariantsCallback extends RetryingRequest<ProductVariantsResponse> {
    final CaseColorStyleLoader parent;

    CaseColorStyleVariantsCallback(CaseColorStyleLoader parent) {
        this.parent = parent;
    }

    public void onResponse(ProductVariantsResponse response) {
        this.parent.activity.variants = response.getProductVariants();
        this.parent.activity.variant = ProductVariant.findBySku(response.getProductVariants(), this.parent.variantSku);
    }
}
