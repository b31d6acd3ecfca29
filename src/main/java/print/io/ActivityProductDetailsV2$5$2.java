package print.io;

import print.io.beans.response.ProductsResponse;

import unnamed.RetryingRequest;
import unnamed.ProductTypes;

/**
 * Request for all products; it stores the list that the batch's onFinish later reads.
 */
class ActivityProductDetailsV2$5$2 extends RetryingRequest<ProductsResponse>
{
	final ActivityProductDetailsV2$5 parent;

	ActivityProductDetailsV2$5$2(ActivityProductDetailsV2$5 o)
	{
		super();
		parent = o;
	}

	@Override
	public void onResponse(ProductsResponse response)
	{
		// Unsupported products are dropped, and coming-soon ones too when the config hides them,
		// so the list may be empty.
		parent.activity.products2 = ProductTypes.filterSupportedProducts(response.getProducts(), parent.activity.getPioConfig().isHideComingSoonProducts());
	}
}
