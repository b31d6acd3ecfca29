package print.io.superactivities;

import print.io.beans.Product;
import print.io.beans.response.ProductsResponse;

import unnamed.RetryingRequest;

/**
 * Fills in the product whose ID came from the intent.
 */
class CustomizeProductCallback
  extends RetryingRequest<ProductsResponse>
{
  final CustomizeDataLoader this$1;
  
  CustomizeProductCallback(CustomizeDataLoader param13)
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
