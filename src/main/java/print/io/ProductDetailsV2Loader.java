package print.io;

import unnamed.ApiRequests;

/**
 * Starts a product fetch. It cancels any earlier batch, creates a new batch, adds the products
 * request to it, and then starts it.
 */
class ProductDetailsV2Loader implements Runnable
{
	final ActivityProductDetailsV2 activity;

	ProductDetailsV2Loader(ActivityProductDetailsV2 activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		activity.load();
		if (activity.backgroundTask != null)
		{
			activity.backgroundTask.cancel();
		}
		activity.loadRemoteConfig();
		activity.backgroundTask = new ProductDetailsV2Batch(this, activity);
		// The request is added to the batch before start. The batch's onFinish then reads the
		// supportedProducts list that this request's callback fills in.
		ApiRequests.getAllProducts(activity.backgroundTask, activity, new ProductDetailsV2ProductsCallback(this));
		activity.backgroundTask.start();
		activity.cancel2();
	}
}
