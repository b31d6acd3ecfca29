package print.io.superactivities;

import unnamed.ApiRequests;
import unnamed.TextUtil;

/**
 * Reloads all customization data from the intent extras through a single batched API call.
 */
class SuperActivityCustomize$13
  implements Runnable
{
  int productId;
  String variantSku;
  final SuperActivityCustomize customize;
  
  SuperActivityCustomize$13(SuperActivityCustomize paramSuperActivityCustomize)
  {
    this.customize = paramSuperActivityCustomize;
  }
  
  @Override
  public void run()
  {
    this.customize.beforeDataLoad();
    // Cancels any earlier batch so its callbacks cannot overwrite the data reset below.
    if (this.customize.batchCall != null) {
      this.customize.batchCall.cancel();
    }
    this.customize.resetLoadedData();
    boolean bool = this.customize.getIntent().getBooleanExtra("PRODUCT_OPTIONS_SKIPPED", false);
    this.productId = this.customize.getIntent().getIntExtra("PRODUCT_ID", -1);
    // -1 is the default when the extra is missing; without a product there is nothing to
    // customize.
    if (this.productId == -1)
    {
      SuperActivityCustomize.logger2.error("Product ID must be defined for this activity.");
      this.customize.finish();
      return;
    }
    this.variantSku = this.customize.getIntent().getStringExtra("PRODUCT_VARIANT_SKU");
    // The SKU may be blank only when product options were skipped.
    if ((!bool) && (TextUtil.isBlank(this.variantSku)))
    {
      SuperActivityCustomize.logger2.error("Product variant SKU must be defined.");
      this.customize.finish();
      return;
    }
    // The batch must exist before requests are queued on it, and execute must run last.
    this.customize.batchCall = new SuperActivityCustomize$13$1(this, this.customize);
    ApiRequests.getProducts(this.customize.batchCall, this.customize, new SuperActivityCustomize$13$2(this));
    ApiRequests.getProductVariants(this.productId, this.customize.batchCall, this.customize, new SuperActivityCustomize$13$3(this));
    this.customize.batchCall.execute();
    this.customize.afterDataLoad();
  }
}
