/*
 * Reacts to page changes in the dialog's ViewPager: on each selection it sends a swipe analytics
 * event, marks the matching indicator dot as selected and every other dot as default, then reports
 * the index to the dialog's listener. The scroll callbacks do nothing.
 */
package unnamed;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import print.io.R;

class ImagePreviewPageListener
implements ViewPager.OnPageChangeListener
{
  final ImagePreviewDialog fragment;

	ImagePreviewPageListener(ImagePreviewDialog fragment)
  {
    this.fragment = fragment;
  }

  public void onPageScrollStateChanged(int state)
  {
  }

  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
  }

  public void onPageSelected(int selectedIndex)
  {
    Analytics.sendEvent(this.fragment.getActivity(), new AnalyticsEvent("Product Details", "Product Details (Image Preview) - Swipe Image", "Product Details (Image Preview) - Swipe Image", 0L));

    // Child i of indicatorContainer is taken to stand for page i, and each child must contain an
    // ImageView with the imageview_indicator id, or the cast or setBackgroundResource call fails.
    for (int i = 0; i < this.fragment.indicatorContainer.getChildCount(); i++) {
      ImageView imageViewIndicator = (ImageView)this.fragment.indicatorContainer.getChildAt(i).findViewById(R.id.imageview_indicator);
      int resId = i == selectedIndex ? R.drawable.icon_dot_indicator_selected : R.drawable.icon_dot_indicator_default;
      imageViewIndicator.setBackgroundResource(resId);
    }

    // The listener is optional; with none set, only the dots and analytics are updated.
    if (this.fragment.listener != null)
      this.fragment.listener.onImageSelected(selectedIndex);
  }
}
