package print.io.superactivities;

import print.io.ActivitySideMenu;

import unnamed.ApiBatch;
import unnamed.DialogHelper;
import unnamed.ProductTypes;

/**
 * Runs once every request in the batch has ended, and checks that all of them produced data.
 */
class CustomizeDataBatch
  extends ApiBatch
{
  final CustomizeDataLoader this$1;
  
  CustomizeDataBatch(CustomizeDataLoader param13, ActivitySideMenu paramActivitySideMenu)
  {
    super(paramActivitySideMenu);
    this.this$1 = param13;
  }
  
  /**
   * Cancelling the load leaves nothing to show, so the activity closes.
   */
  @Override
  public void onCancel()
  {
    this.this$1.customize.finish();
  }
  
  @Override
  public void onFinish()
  {
    // Any missing piece, whether product, selected variant, variant list or build options, counts
    // as a failed batch.
    if ((((SuperActivityCustomize)this.this$1.customize).product == null) || (((SuperActivityCustomize)this.this$1.customize).productVariant == null) || (ProductTypes.isNullOrEmpty(this.this$1.customize.productVariants)) || (ProductTypes.isNullOrEmpty(((SuperActivityCustomize)this.this$1.customize).buildOptions)))
    {
      DialogHelper.showApiErrorDialog(this.this$1.customize);
      SuperActivityCustomize.logger2.warn("Something was not fetched by batch API call.");
      return;
    }
    SuperActivityCustomize.logger2.info("Data fetched successfully.");
    // Continues setup only once all the data is present.
    this.this$1.customize.refreshDesign();
  }
}
