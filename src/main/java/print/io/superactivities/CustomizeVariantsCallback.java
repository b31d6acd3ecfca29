package print.io.superactivities;

import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductVariantsResponse;

import unnamed.ApiRequests;
import unnamed.RetryingRequest;
import unnamed.StringUtils;

/**
 * Picks the variant and then chains the build info request onto the same batch.
 */
class CustomizeVariantsCallback
  extends RetryingRequest<ProductVariantsResponse>
{
  final CustomizeDataLoader this$1;
  
  CustomizeVariantsCallback(CustomizeDataLoader param13)
  {
    super();
    this.this$1 = param13;
  }
  
  @Override
  public void onResponse(ProductVariantsResponse paramProductVariantsResponse)
  {
    // With an empty list nothing is set, so onFinish reports an error.
    if (!paramProductVariantsResponse.getProductVariants().isEmpty())
    {
      this.this$1.customize.productVariants = paramProductVariantsResponse.getProductVariants();
      // Uses the requested SKU; when it is blank, which happens only with options skipped, the
      // first variant is taken.
      if (StringUtils.isNotBlank(this.this$1.variantSku)) {
        ((SuperActivityCustomize)this.this$1.customize).productVariant = ProductVariant.findBySku(paramProductVariantsResponse.getProductVariants(), this.this$1.variantSku);
      } else {
        ((SuperActivityCustomize)this.this$1.customize).productVariant = paramProductVariantsResponse.getProductVariants().get(0);
      }
      // A SKU that matches nothing leaves the variant null, so build info is skipped and onFinish
      // reports the error.
      if (((SuperActivityCustomize)this.this$1.customize).productVariant != null)
      {
        ApiRequests.getProductBuildInfo(((SuperActivityCustomize)this.this$1.customize).productVariant.getSku(), this.this$1.customize.apiBatch, this.this$1.customize, new CustomizeBuildInfoCallback(this));
      }
    }
  }
}
