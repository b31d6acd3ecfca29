package print.io.superactivities;

import print.io.beans.Product;
import print.io.beans.response.ProductsResponse;

import unnamed.RetryingRequest;

/**
 * Fills in the product whose ID came from the intent.
 */
class SuperActivityCustomize$13$2
  extends RetryingRequest<ProductsResponse>
{
  final SuperActivityCustomize$13 this$1;
  
  SuperActivityCustomize$13$2(SuperActivityCustomize$13 param13)
  {
    super();
    this.this$1 = param13;
  }
  
  /**
   * The product can end up null if the ID is absent from the list; the batch's onFinish handles
   * that case.
   */
  @Override
  public void onResponse(ProductsResponse paramProductsResponse)
  {
    ((SuperActivityCustomize)this.this$1.customize).product = Product.findById(paramProductsResponse.getProducts(), this.this$1.productId);
  }
}
