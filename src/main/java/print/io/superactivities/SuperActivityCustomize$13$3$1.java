package print.io.superactivities;

import print.io.beans.response.ProductBuildInfoResponse;

import unnamed.RetryDialogRequest;

/**
 * Stores build options for the chosen variant; this request is added to the batch after the
 * variant is known.
 */
class SuperActivityCustomize$13$3$1
  extends RetryDialogRequest<ProductBuildInfoResponse>
{
  final SuperActivityCustomize$13$3 parent;
  
  SuperActivityCustomize$13$3$1(SuperActivityCustomize$13$3 param3)
  {
    super();
    this.parent = param3;
  }
  
  /**
   * Build options are needed before onFinish can report success.
   */
  @Override
  public void onResponse(ProductBuildInfoResponse paramProductBuildInfoResponse)
  {
    ((SuperActivityCustomize)this.parent.this$1.customize).buildOptions = paramProductBuildInfoResponse.getOptions();
  }
}
