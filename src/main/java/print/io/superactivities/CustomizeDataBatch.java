/*
 * Batch of API requests for the customize activity. Cancelling it finishes the activity. On finish
 * it checks the fields the callbacks should have filled before refreshing the design.
 */
package print.io.superactivities;

import print.io.ActivitySideMenu;

import unnamed.ApiBatch;
import unnamed.DialogHelper;
import unnamed.ProductTypes;

class CustomizeDataBatch
  extends ApiBatch
{
  final CustomizeDataLoader loader;
  
  CustomizeDataBatch(CustomizeDataLoader loader, ActivitySideMenu activitySideMenu)
  {
    super(activitySideMenu);
    this.loader = loader;
  }
  
  @Override
  public void onCancel()
  {
    this.loader.customize.finish();
  }
  
  @Override
  public void onFinish()
  {
    // Any null product or variant, or null or empty list, stops here with the error dialog and no
    // refresh.
    if ((this.loader.customize.product == null) || (this.loader.customize.productVariant == null) || (ProductTypes.isNullOrEmpty(this.loader.customize.productVariants)) || (ProductTypes.isNullOrEmpty(this.loader.customize.buildOptions)))
    {
      DialogHelper.showApiErrorDialog(this.loader.customize);
      SuperActivityCustomize.logger2.warn("Something was not fetched by batch API call.");
      return;
    }
    SuperActivityCustomize.logger2.info("Data fetched successfully.");
    this.loader.customize.refreshDesign();
  }
}
