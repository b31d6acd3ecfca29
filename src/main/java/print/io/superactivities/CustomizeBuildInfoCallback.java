/*
 * Stores the build options from a product build-info response on the customize activity, which it
 * reaches through the variants callback that issued the request and that callback's loader.
 */
package print.io.superactivities;

import print.io.beans.response.ProductBuildInfoResponse;

import unnamed.RetryDialogRequest;

class CustomizeBuildInfoCallback
  extends RetryDialogRequest<ProductBuildInfoResponse>
{
  final CustomizeVariantsCallback parent;
  
  CustomizeBuildInfoCallback(CustomizeVariantsCallback parent)
  {
    super();
    this.parent = parent;
  }
  
  @Override
  public void onResponse(ProductBuildInfoResponse response)
  {
    this.parent.loader.customize.buildOptions = response.getOptions();
  }
}
