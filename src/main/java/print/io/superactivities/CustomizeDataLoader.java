/*
 * Runnable that starts loading data for the customize activity. It reads the product ID and
 * variant SKU from the launching intent and finishes the activity if either is unusable. Otherwise
 * it queues the products and variants requests on a fresh batch and starts it. The callbacks read
 * productId and variantSku from this loader, so both are set before the requests are queued.
 */
package print.io.superactivities;

import unnamed.ApiRequests;
import unnamed.StringUtils;

class CustomizeDataLoader
  implements Runnable
{
  int productId;
  String variantSku;
  final SuperActivityCustomize customize;
  
  CustomizeDataLoader(SuperActivityCustomize customize)
  {
    this.customize = customize;
  }
  
  @Override
  public void run()
  {
    this.customize.load();
    // Cancels any earlier batch so its callbacks cannot overwrite the data loaded below.
    if (this.customize.apiBatch != null) {
      this.customize.apiBatch.cancel();
    }
    this.customize.loadRemoteConfig();
    boolean optionsSkipped = this.customize.getIntent().getBooleanExtra("PRODUCT_OPTIONS_SKIPPED", false);
    this.productId = this.customize.getIntent().getIntExtra("PRODUCT_ID", -1);
    // -1 is the default when the intent has no PRODUCT_ID extra, so a missing ID ends the
    // activity.
    if (this.productId == -1)
    {
      SuperActivityCustomize.logger2.warn("Product ID must be defined for this activity.");
      this.customize.finish();
      return;
    }
    this.variantSku = this.customize.getIntent().getStringExtra("PRODUCT_VARIANT_SKU");
    // A blank SKU is accepted only when options were skipped; the variants callback then falls
    // back to the first variant.
    if ((!optionsSkipped) && (StringUtils.isBlank(this.variantSku)))
    {
      SuperActivityCustomize.logger2.warn("Product variant SKU must be defined.");
      this.customize.finish();
      return;
    }
    // The batch must exist before requests are queued on it, and start must run last.
    this.customize.apiBatch = new CustomizeDataBatch(this, this.customize);
    ApiRequests.getAllProducts(this.customize.apiBatch, this.customize, new CustomizeProductCallback(this));
    ApiRequests.getProductVariants(this.productId, this.customize.apiBatch, this.customize, new CustomizeVariantsCallback(this));
    this.customize.apiBatch.start();
    this.customize.cancel2();
  }
}
