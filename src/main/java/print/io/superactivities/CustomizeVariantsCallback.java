/*
 * Handles the product-variants response. It keeps the list and selects the variant matching the
 * intent's SKU, or else the first one. It then queues the build-info request for that variant on
 * the same batch.
 */
package print.io.superactivities;

import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductVariantsResponse;

import unnamed.ApiRequests;
import unnamed.RetryingRequest;
import unnamed.StringUtils;

class CustomizeVariantsCallback
  extends RetryingRequest<ProductVariantsResponse>
{
  final CustomizeDataLoader loader;
  
  CustomizeVariantsCallback(CustomizeDataLoader loader)
  {
    super();
    this.loader = loader;
  }
  
  @Override
  public void onResponse(ProductVariantsResponse response)
  {
    // An empty list leaves every field unset, so the batch's finish check shows the error dialog.
    if (!response.getProductVariants().isEmpty())
    {
      this.loader.customize.productVariants = response.getProductVariants();
      if (StringUtils.isNotBlank(this.loader.variantSku)) {
        this.loader.customize.productVariant = ProductVariant.findBySku(response.getProductVariants(), this.loader.variantSku);
      } else {
        this.loader.customize.productVariant = response.getProductVariants().get(0);
      }
      // If no variant was selected, no build-info request is queued and the finish check fails on
      // the null variant.
      if (this.loader.customize.productVariant != null)
      {
        ApiRequests.getProductBuildInfo(this.loader.customize.productVariant.getSku(), this.loader.customize.apiBatch, this.loader.customize, new CustomizeBuildInfoCallback(this));
      }
    }
  }
}
