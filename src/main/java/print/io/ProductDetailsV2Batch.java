package print.io;

import print.io.beans.Product;

import unnamed.ApiBatch;
import unnamed.DialogHelper;
import unnamed.ProductTypes;

/**
 * Runs once the batched API calls end. If supportedProducts is still null or empty, it shows an
 * error dialog. Otherwise it marks the data as fetched, builds the pager, and shows the product
 * named by the intent's PRODUCT_ID. Cancelling the batch closes the activity.
 */
class ProductDetailsV2Batch extends ApiBatch
{
	final ProductDetailsV2Loader parent;

	ProductDetailsV2Batch(ProductDetailsV2Loader parent, ActivitySideMenu menu)
	{
		super(menu);
		this.parent = parent;
	}

	@Override
	public void onFinish()
	{
		if (ProductTypes.isNullOrEmpty(parent.activity.supportedProducts))
		{
			DialogHelper.showApiErrorDialog(parent.activity);
			ActivityProductDetailsV2.logger.warn("Something was not fetched by batch API call.");
		}
		else
		{
			ActivityProductDetailsV2.logger.info("Data fetched successfully.");
			// The pager is set up before a product is shown, so showProduct has pages to work
			// with.
			parent.activity.dataFetched = true;
			parent.activity.setUpPager();
			Product product = Product.findById(parent.activity.supportedProducts, parent.activity.getIntent().getIntExtra("PRODUCT_ID", -1));
			// When no supported product matches the intent's id, the first one in the list is
			// shown instead.
			if (product == null)
			{
				product = parent.activity.supportedProducts.get(0);
			}
			parent.activity.showProduct(product);
			ActivityProductDetailsV2.logger.info((new StringBuilder()).append("Product preview displayed for ").append(ProductTypes.resolveProductType(product.getId())).append(".").toString());
			parent.activity.showProductInfo(product);
		}
	}

	@Override
	public void onCancel()
	{
		parent.activity.finish();
	}
}
