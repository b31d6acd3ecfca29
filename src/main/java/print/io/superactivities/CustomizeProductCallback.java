/*
 * Callback for the all-products request that stores, on the activity, the product whose ID matches
 * the loader's productId; the batch's finish check rejects a null result.
 */
package print.io.superactivities;

import print.io.beans.Product;
import print.io.beans.response.ProductsResponse;

import unnamed.RetryingRequest;

class CustomizeProductCallback
  extends RetryingRequest<ProductsResponse>
{
  final CustomizeDataLoader loader;
  
  CustomizeProductCallback(CustomizeDataLoader loader)
  {
    super();
    this.loader = loader;
  }
  
  @Override
  public void onResponse(ProductsResponse response)
  {
    this.loader.customize.product = Product.findById(response.getProducts(), this.loader.productId);
  }
}
