/*
 * Picks, from the full product list, the product whose ID equals the loader's productId and stores
 * it on the activity, where the batch's finish check reads it.
 */
package print.io;

import print.io.beans.Product;
import print.io.beans.response.ProductsResponse;

import unnamed.RetryingRequest;

class CaseColorStyleProductCallback extends RetryingRequest<ProductsResponse> {
    final CaseColorStyleLoader parent;

    CaseColorStyleProductCallback(CaseColorStyleLoader parent) {
        this.parent = parent;
    }

    public void onResponse(ProductsResponse response) {
        this.parent.activity.product = Product.findById(response.getProducts(), this.parent.productId);
    }
}
