package print.io;

import android.support.v4.view.ViewPager;

import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.ProductTypes;

/**
 * Tracks swipes through the product pager. Each settled page selection sends an analytics event,
 * logs the product type, and shows that product's info.
 */
class ProductDetailsV2PageListener implements ViewPager.OnPageChangeListener
{
	final ActivityProductDetailsV2 activity;

	ProductDetailsV2PageListener(ActivityProductDetailsV2 activity)
	{
		this.activity = activity;
	}

	/**
	 * Scroll state and offset changes are ignored, so the shown info changes only when a page is
	 * selected.
	 */
	public void onPageScrollStateChanged(int state)
	{
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	public void onPageSelected(int position)
	{
		// An event is sent for every page selection, with a value of 0.
		Analytics.sendEvent(activity, new AnalyticsEvent("Product Details V2", "Product Details - Swipe Image", "Product Details - Swipe Image", 0L));
		// The position indexes supportedProducts, so the pager pages must match that list one to one.
		ActivityProductDetailsV2.logger.info((new StringBuilder()).append("Product preview display changing for ").append(ProductTypes.resolveProductType(activity.supportedProducts.get(position).getId())).append(".").toString());
		activity.showProductInfo(activity.supportedProducts.get(position));
	}
}
