package print.io;

import print.io.beans.response.ProductsResponse;

import unnamed.RetryingRequest;
import unnamed.ProductTypes;

/**
 * Filters the fetched products by the config's hide-coming-soon flag and stores the result in the
 * activity's supportedProducts. The batch's onFinish and the page listener read that list.
 */
class ProductDetailsV2ProductsCallback extends RetryingRequest<ProductsResponse>
{
	final ProductDetailsV2Loader parent;

	ProductDetailsV2ProductsCallback(ProductDetailsV2Loader parent)
	{
		super();
		this.parent = parent;
	}

	@Override
	public void onResponse(ProductsResponse response)
	{
		parent.activity.supportedProducts = ProductTypes.filterSupportedProducts(response.getProducts(), parent.activity.getPioConfig().isHideComingSoonProducts());
	}
}
