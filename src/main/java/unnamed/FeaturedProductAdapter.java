/*
 * Shows featured products with name, price, a coming-soon badge and an image. Without an image key
 * prefix each row loads the product's featured image. With one, rows show preview files under
 * imageUrlBase, and bind falls back from loadedFlags to an existing file, and then to starting a
 * ThumbnailTask unless loadingFlags says one is running. The task reports through loadListener,
 * which also lends it the shared cachedBitmap; onSaved marks the id loaded and calls reloadImage
 * on every holder, and only the holder bound to that id reloads.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import print.io.ActivitySideMenu;
import print.io.R;
import print.io.beans.Currency;
import print.io.beans.Product;
import print.io.imageloader.MyImageView;

@SuppressLint("UseSparseArrays")
public class FeaturedProductAdapter extends BaseListAdapter<Product> {
	private Currency currency;
	private String imageKeyPrefix;
	private BitmapRequestQueue imageStore;
	/**
	 * Square preview edge, 80% of screen width: 1080 px gives 864.
	 */
	int imageSize;
	@SuppressWarnings("rawtypes")
	private List<ViewHolder> viewHolders;
	/**
	 * True while a ThumbnailTask for that id is running, so rebinding a row does not start a
	 * second task.
	 */
	private AbstractMap<Integer, Boolean> loadingFlags;
	/**
	 * True once a preview for the id is saved or loaded from its file; false after a failed load,
	 * so the next bind tries again.
	 */
	AbstractMap<Integer, Boolean> loadedFlags;
	private BitmapHolder cachedBitmap;
	String imageUrlBase;
	private ThumbnailTask.Callback loadListener;

	private List<Product> products;

	/**
	 * Starts at 9, so calling setCategory(9) first changes nothing and the full list stays shown.
	 */
	private int category = 9;

	@SuppressLint("UseSparseArrays")
	public FeaturedProductAdapter(ActivitySideMenu context, List<Product> items, Currency currency, BitmapRequestQueue imageStore, String imageKeyPrefix) {
		super(context, items);
		products = new ArrayList<Product>(items);
		this.currency = currency;
		this.imageStore = imageStore;
		this.imageKeyPrefix = imageKeyPrefix;
		// Previews are rendered only with a sample photo (PIOConfig.setScreenProductImageUrl).
		if (imageKeyPrefix != null) {
			imageUrlBase = ImageFileUtils.buildPreviewPath(this.context, imageKeyPrefix);
		}
		// Concurrent maps, since ThumbnailTask callbacks write the flags as well as bind.
		loadingFlags = new ConcurrentHashMap<Integer, Boolean>(products.size());
		loadedFlags = new ConcurrentHashMap<Integer, Boolean>(products.size());
		viewHolders = new ArrayList<ViewHolder>(products.size());
		imageSize = (int) (.8f * ProductTypes.getScreenWidth(this.context));
		loadListener = new ThumbnailTask.Callback() {
			@Override
			public void onSaved(int productId) {
				loadedFlags.put(productId, true);
				// Same lock as createHolder and bind, so a holder cannot be added or change its
				// product id while this loop runs.
				synchronized (viewHolders) {
					for (ViewHolder holder : viewHolders)
						holder.reloadImage(productId);
				}
			}

			@Override
			public BitmapHolder getBitmap() {
				return cachedBitmap;
			}

			@Override
			public void setBitmap(BitmapHolder bitmap) {
				cachedBitmap = bitmap;
			}

			@Override
			public void onLoadFailed(int productId) {
				loadingFlags.put(productId, false);
				loadedFlags.put(productId, false);
			}
		};
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.list_item_featured_products, parent, false);
	}

	@Override
	protected ViewHolder createHolder(View view) {
		ViewHolder result = new ViewHolder(view);
		synchronized (viewHolders) {
			viewHolders.add(result);
		}
		return result;
	}

	public void recycleBitmap() {
		if (cachedBitmap != null && cachedBitmap.getBitmap() != null) {
			cachedBitmap.getBitmap().recycle();
			cachedBitmap = null;
		}
	}

	BitmapHolder getCachedBitmap() {
		return cachedBitmap;
	}

	class ViewHolder implements BaseListAdapter.ViewHolder {
		private MyImageView image;
		private ImageView comingSoonBadge;
		private TextView nameView;
		private TextView priceView;
		private ProgressBar progressBar;
		private int productId;

		public ViewHolder(View view) {
			image = (MyImageView) view.findViewById(R.id.imageview_image);
			image.setScaleType(ScaleType.CENTER_INSIDE);
			comingSoonBadge = (ImageView) view.findViewById(R.id.imageview_coming_soon);
			nameView = (TextView) view.findViewById(R.id.textview_product_name);
			priceView = (TextView) view.findViewById(R.id.textview_starting_at);
			progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
			image.setLoadingView(progressBar);
		}

		FeaturedProductAdapter getAdapter() {
			return FeaturedProductAdapter.this;
		}

		final void reloadImage(int productId) {
			// A recycled holder now showing another product ignores the call; the load is posted
			// to the UI thread and uses the id that is current when it runs.
			if (this.productId == productId) {
				image.post(new Runnable() {
					@Override
					public void run() {
						String path = ImageFileUtils.buildImagePath(imageUrlBase, imageSize, imageSize, ViewHolder.this.productId);
						ImageLoader.loadImage(context, path, image, 0, imageSize, null);
					}
				});
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public void bind(int index) {
			Product item;
			synchronized (viewHolders) {
				item = itemAt(index);
				productId = item.getId();
			}

			nameView.setText(item.getName());
			// Prices below 1 keep their fraction, for example 0.5; others are rounded, so 12.6
			// shows as 13.
			if (item.getPriceInfo().getPrice() < 1) {
				priceView.setText(context.getString(R.string.starting_at_, currency
						.format(item.getPriceInfo().getPrice())));
			} else {
				priceView.setText(context.getString(R.string.starting_at_, currency
						.format(Math.round(item.getPriceInfo().getPrice()))));
			}
			comingSoonBadge.setVisibility(
					item.isComingSoon() ? View.VISIBLE : View.INVISIBLE);

			// Without a sample photo the product's own featured image is shown.
			if (imageKeyPrefix == null) {
				ImageLoader.loadImage(context, item.getFeaturedImage(), image, R.drawable.placeholder_featured, imageSize, null);
				return;
			}

			// Copied so the callback below records the id it started with even if the holder is
			// rebound.
			final int id = productId;
			final String file = ImageFileUtils.buildImagePath(imageUrlBase, imageSize, imageSize, id);
			if (Boolean.TRUE.equals(loadedFlags.get(id))) {
				ImageLoader.loadImage(context, file, image, 0, imageSize, null);
				return;
			}
			if (ImageFileUtils.fileExists(file)) {
				ImageLoader.loadImage(context, file, image, 0, imageSize, new ImageLoader.ImageLoadCallback() {
					@Override
					public void onImageLoaded(boolean loaded, BitmapHolder bitmap) {
						loadedFlags.put(id, loaded);
					}
				});
				return;
			}

			// Clears the picture a recycled row may still show while the preview is made.
			progressBar.setVisibility(View.VISIBLE);
			image.setImageDrawable(null);
			// A task is already running for this id; its onSaved will reload this holder.
			if (Boolean.TRUE.equals(loadingFlags.get(id))) {
				return;
			}

			loadingFlags.put(id, true);
			// A third of screen width, for example 360 for 1080 px.
			int outWidth = ProductTypes.getScreenWidth(context) / 3;
			ProductTypes.startThread(new ThumbnailTask(context,
					loadListener, imageStore, id, imageSize, imageUrlBase, outWidth, imageKeyPrefix));
		}
	}

	public void setCategory(int sectionId) {
		if (category != sectionId) {
			category = sectionId;
			// Filters the full copy made in the constructor, not the current items, so switching
			// categories does not narrow an already filtered list.
			List<Product> filteredProducts = Product.getProductsWithCategory(products, sectionId);
			items = filteredProducts;
			notifyDataSetChanged();
		}
	}
}
