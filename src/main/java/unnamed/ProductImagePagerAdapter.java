/*
 * Pager adapter that shows one product image per page, sized to 80% of the screen width. Without
 * an image key each page loads the product's featured image. With a key it loads the cached
 * preview file if it exists, or starts a ThumbnailTask that renders it and reports through
 * PageLoadListener. The listener then loads the saved file on the UI thread. Each created page
 * also starts a background thread that caches the product's variants and shipping estimate. All
 * loaders share one BitmapHolder field, which recycleBitmap frees.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import print.io.ActivitySideMenu;
import print.io.R;
import print.io.beans.Product;
import print.io.imageloader.MyImageView;

public class ProductImagePagerAdapter extends PagerAdapter {
	
	private ActivitySideMenu activity;
	private List<Product> products;
	private int imageSize;
	private BitmapRequestQueue downloadQueue;
	private LayoutInflater inflater;
	private BitmapHolder bitmapHolder;
	private String cacheDir;
	private String imageKey;
	
	public ProductImagePagerAdapter(ActivitySideMenu activity, List<Product> products, BitmapRequestQueue downloadQueue,
			String imageKey) {
		super();
		this.activity = activity;
		this.products = products;
		this.downloadQueue = downloadQueue;
		this.imageKey = imageKey;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Previews are rendered only with a sample photo (PIOConfig.setScreenProductImageUrl).
		if (imageKey != null) {
			cacheDir = ImageFileUtils.buildPreviewPath(activity, imageKey);
		}
		
		// For example, a 1080-pixel-wide screen gives 864; this one value is used as both width
		// and height in the preview file path.
		imageSize = (int)(0.8f * ProductTypes.getScreenWidth(activity));
	}
	
	/*
	 * Recycles the bitmap kept for the preview loader.
	 */
	public void recycleBitmap() {
		if (bitmapHolder != null && bitmapHolder.getBitmap() != null) {
			bitmapHolder.getBitmap().recycle();
			bitmapHolder = null;
		}
	}
	
	@Override
	public void destroyItem(View container, int position, Object view) {
		ViewPager mainpager = (ViewPager)container;
		// The object returned by instantiateItem is the page view itself, which is what
		// isViewFromObject compares against.
		mainpager.removeView((View)view);
	}
	
	@Override
	public int getCount() {
		return products.size();
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	@Override
	public Object instantiateItem(View container, int position) {
		ViewPager mainpager = (ViewPager)container;
		
		// Inflate
		View root = inflater.inflate(R.layout.view_pager_item_product_details, mainpager, false);
		MyImageView imageview_product_details = (MyImageView)root.findViewById(R.id.imageview_product_details);
		imageview_product_details.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		View progress = root.findViewById(R.id.progress);
		imageview_product_details.setLoadingView(progress);
		
		final int productId = products.get(position).getId();
		
			// cacheDir is null when there is no image key, but this path is used only in the two
			// branches that require a key.
			String filepath = ImageFileUtils.buildImagePath(cacheDir, imageSize, imageSize, productId);
		
			// Without a sample photo the product's own featured image is shown.
			if (imageKey == null) {
				ImageLoader.loadImage(activity, products.get(position).getFeaturedImage(), imageview_product_details, 0,
						imageSize, null);
			} else if (ImageFileUtils.fileExists(filepath)) {
				ImageLoader.loadImage(activity, filepath, imageview_product_details, 0,
						imageSize, null);
			} else {
				progress.setVisibility(View.VISIBLE);
				imageview_product_details.setImageDrawable(null); // Clear the previous page's image
				
				// Size limit passed to the ThumbnailTask, a third of the screen width; for
				// example, 360 pixels on a 1080-pixel screen.
				int sizeToLimitTo = ProductTypes.getScreenWidth(activity) / 3;
				PageLoadListener loadListener = new PageLoadListener(imageview_product_details);
				ThumbnailTask previewLoader = new ThumbnailTask(activity, loadListener, downloadQueue, productId, imageSize, cacheDir,
						sizeToLimitTo, imageKey);
				// Each page without a cached preview starts its own thread, so swiping through
				// pages can run several preview loaders at once.
				ProductTypes.startThread(previewLoader);
			}
		
		// Prefetch the product variants and the shipping price estimate
		ProductTypes.startThread(new Runnable() {
			@Override
			public void run() {
				ApiRequests.cacheProductVariants(productId, activity);
				ApiRequests.cacheShipPriceEstimate(productId, activity);
			}
		});
		
		mainpager.addView(root);
		return root;
	}

	/**
	 * Connects a ThumbnailTask to one page's image view. getBitmap and setBitmap read and write
	 * the adapter's single bitmapHolder, so the loaders of all pages share it.
	 */
	class PageLoadListener implements ThumbnailTask.Callback {
		
		private MyImageView imageView;
		PageLoadListener(MyImageView imageView) {
			super();
			this.imageView = imageView;
		}
		@Override
		public BitmapHolder getBitmap() {
			return bitmapHolder;
		}

		@Override
		public void setBitmap(BitmapHolder bitmap) {
			bitmapHolder = bitmap;
		}

		@Override
		public void onSaved(final int productId) {
			// The image view is updated on the UI thread. The file path is rebuilt from the same
			// directory and size used when the preview path was built for this product.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String filepath = ImageFileUtils.buildImagePath(cacheDir, imageSize, imageSize, productId);
					ImageLoader.loadImage(activity, filepath, imageView, 0, imageSize, null);
				}
			});
		}

		@Override
		public void onLoadFailed(int productId) {
			
		}
	}
}
