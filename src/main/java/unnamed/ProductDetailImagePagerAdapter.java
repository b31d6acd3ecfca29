/*
 * Pages through product images, one page per URL. instantiateItem inflates a page, gives it the
 * shared click listener and loads the image at half screen width, using the page's progress view
 * as the loading view. It then adds the page to the pager and returns the page itself as its key,
 * which isViewFromObject compares by identity and destroyItem removes.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import java.util.List;

import print.io.R;
import print.io.imageloader.MyImageView;

public class ProductDetailImagePagerAdapter extends PagerAdapter {

	private List<String> imageUrls;
	private Context context;
	private LayoutInflater inflater;
	private View.OnClickListener clickListener;
	private final int itemWidth;

	public ProductDetailImagePagerAdapter(Context context, List<String> imageUrls, OnClickListener clickListener) {
		super();
		this.context = context;
		// Kept by reference, so the page count follows the caller's list.
		this.imageUrls = imageUrls;
		this.clickListener = clickListener;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// For example 540 for a 1080 px wide screen.
		itemWidth = ProductTypes.getScreenWidth(context) / 2;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	/**
	 * Binds a page that is a TextView to the URL at its position.
	 */
	class ViewHolder {
		private TextView textView;

		public ViewHolder(View view) {
			textView = (TextView) view;
		}

		public void bind(int position) {
			textView.setText(imageUrls.get(position));
		}
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View imageLayout = inflater.inflate(R.layout.view_pager_item_product_details, (ViewPager) container, false);
		imageLayout.setOnClickListener(clickListener);
		MyImageView imageView = (MyImageView) imageLayout.findViewById(R.id.imageview_product_details);
		imageView.setLoadingView(imageLayout.findViewById(R.id.progress));

		ImageLoader.loadImage(context, imageUrls.get(position), imageView, 0, itemWidth, null);
		((ViewPager) container).addView(imageLayout);

		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
