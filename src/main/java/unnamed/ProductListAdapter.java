/*
 * Adapter for the product grid: each row shows the product name, a "from" price, a coming-soon
 * badge and an image. With no cacheKey, the image is the product's grid image. Otherwise it is a
 * per-product preview file in cacheDir, loaded from disk when present and otherwise rendered by a
 * ThumbnailTask that is started once per product. loadingMap and loadedMap track per product id
 * whether a render is running and whether a preview is saved. The shared imageListener records
 * failures and, on save, asks every holder ever created to reload if it still shows that product.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import print.io.R;
import print.io.beans.Currency;
import print.io.beans.Product;
import print.io.beans.producttemplate.ProductBuildOption;
import print.io.beans.producttemplate.Space;
import print.io.beans.producttemplate.SpaceResponse;
import print.io.imageloader.MyImageView;
import print.io.network.RestClient;

@SuppressLint("UseSparseArrays")
public class ProductListAdapter extends BaseListAdapter<Product> {
	/**
	 * A private copy of the full list; setCategory always filters from it, so earlier filtering
	 * never narrows later choices.
	 */
	private final List<Product> products;
	private Currency currency;
	private BitmapRequestQueue imageLoader;

	/**
	 * Every holder created, guarded by synchronizing on the list itself, so onSaved can walk them
	 * while createHolder and bind run.
	 */
	private List<ProductHolder> holders;

	/**
	 * Per product id, true while a thumbnail task is running; a failure resets it to false so the
	 * next bind starts a new task.
	 */
	private AbstractMap<Integer, Boolean> loadingMap;

	/**
	 * Per product id, true once a preview is saved or loaded from disk, so bind can skip the file
	 * check; a failed load stores false.
	 */
	AbstractMap<Integer, Boolean> loadedMap;

	 String cacheDir;

	private String cacheKey;
	
	int imageSize;

	/**
	 * Shared bitmap that tasks set and read through imageListener; releaseBitmap recycles it.
	 */
	private BitmapHolder currentBitmap;

	private ThumbnailTask.Callback imageListener;

	/**
	 * Starting at 9 means a first setCategory(9) changes nothing and leaves the items set by the
	 * base constructor.
	 */
	private int selectedCategory = 9;

	public ProductListAdapter(Activity activity, List<Product> products, Currency currency, BitmapRequestQueue imageLoader, String cacheKey) {
		super(activity, products);

		this.products = new ArrayList<Product>(products);

		this.currency = currency;

		this.imageLoader = imageLoader;
		this.cacheKey = cacheKey;

		// Previews are rendered only with a sample photo (PIOConfig.setScreenProductImageUrl).
		if (cacheKey != null) {
			this.cacheDir = ImageFileUtils.buildPreviewPath(activity, cacheKey);
		}
		
		this.loadingMap = new ConcurrentHashMap<Integer, Boolean>(this.products.size());

		this.loadedMap = new ConcurrentHashMap<Integer, Boolean>(this.products.size());

		this.holders = new ArrayList<ProductHolder>(this.products.size());

		// The image side is a third of the screen width, for example 360 on a 1080-pixel-wide
		// screen.
		this.imageSize = ProductTypes.getScreenWidth(activity) / 3;

		imageListener = new ThumbnailTask.Callback() {

			@Override
			public BitmapHolder getBitmap() {
				return currentBitmap;
			}

			@Override
			public void onLoadFailed(int productId) {
				loadingMap.put(productId, false);
				loadedMap.put(productId, false);
			}

			@Override
			public void setBitmap(BitmapHolder b) {
				currentBitmap = b;
			}

			@Override
			public void onSaved(int productId) {
				// The flag is set before holders are notified, so a holder rebound during the scan
				// finds the preview through loadedMap.
				loadedMap.put(productId, true);
				synchronized (holders) {
					for (ProductHolder h : holders) {
						h.loadBitmapIfReady(productId);
					}
				}
			}

		};

	}

	public void releaseBitmap() {
		// currentBitmap is cleared only when its bitmap was recycled; a holder with no bitmap
		// stays set.
		if (currentBitmap != null && currentBitmap.getBitmap() != null) {
			currentBitmap.getBitmap().recycle();
			currentBitmap = null;
		}
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.list_item_all_products, parent, false);
	}

	@Override
	protected ViewHolder createHolder(View view) {
		ProductHolder holder = new ProductHolder(view);
		synchronized (holders) {
			holders.add(holder);
		}

		return holder;
	}

	class ProductHolder implements ViewHolder {

		private MyImageView imageView;
		private TextView nameView, priceView;
		private ProgressBar progressBar;
		private int productId;
		private ImageView comingSoonView;

		public ProductHolder(View view) {
			imageView = (MyImageView) view.findViewById(R.id.imageview_image);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			comingSoonView = (ImageView) view.findViewById(R.id.imageview_coming_soon);

			nameView = (TextView) view.findViewById(R.id.textview_product_name);
			priceView = (TextView) view.findViewById(R.id.textview_starting_at);
			progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
			imageView.setLoadingView(progressBar);
		}

		final void loadBitmapIfReady(int productId) {
			// Holders are reused for other rows, so a save for a product that this holder no
			// longer shows is ignored.
			if (this.productId == productId) {
				// The load is posted to the view's thread; run re-reads productId, so if the
				// holder is rebound before it runs, it loads the newer product's path.
				imageView.post(new Runnable() {
					@Override
					public void run() {
						String path = ImageFileUtils.buildImagePath(cacheDir, imageSize, imageSize, ProductHolder.this.productId);
						ImageLoader.loadImage(context, path, imageView, 0, imageSize, null);
					}
				});
			}
		}

		@Override
		public void bind(int position) {
			Product product = null;
			// productId is written under the holders lock, the same lock onSaved holds while
			// scanning holders.
			synchronized (holders) {
				product = itemAt(position);
				productId = product.getId();
			}
			nameView.setText(product.getName());
			// Prices below 1 use the "under 1" string; others are truncated and followed by "+",
			// so 12.99 shows as the formatted "12" plus "+".
			if (product.getPriceInfo().getPrice() < 1) {
				priceView.setText(context.getResources().getString(R.string.under_1, currency.format("1")));
			} else {
				priceView.setText(currency.format(String.valueOf((int) product.getPriceInfo().getPrice())) + "+");
			}

			comingSoonView.setVisibility(product.isComingSoon() ? View.VISIBLE : View.INVISIBLE);

			// Without a sample photo the product's own grid image is shown.
			if (cacheKey == null) {
				ImageLoader.loadImage(context, product.getGridImage(), imageView, R.drawable.placeholder_three_dots, imageSize, null);
				return;
			}

			final int id = productId;

			final String path = ImageFileUtils.buildImagePath(cacheDir, imageSize, imageSize, id);

			// The order of checks is: flag already saved, then file on disk, then start a render.
			if (Boolean.TRUE.equals(loadedMap.get(id))) {
				ImageLoader.loadImage(context, path, imageView, 0, imageSize, null);
			} else {
				if (ImageFileUtils.fileExists(path)) {
					ImageLoader.loadImage(context, path, imageView, 0, imageSize, new ImageLoader.ImageLoadCallback() {

						@Override
						public void onImageLoaded(boolean result, BitmapHolder bitmap) {
							// Recording the result lets later binds of this product skip the disk
							// check, or retry the check after a failed decode.
							loadedMap.put(id, result);
						}
					});
				} else {
					progressBar.setVisibility(View.VISIBLE);

					imageView.setImageDrawable(null);
					// A render for this id is already running; the spinner stays until onSaved
					// reloads whichever holder then shows the product.
					if (Boolean.TRUE.equals(loadingMap.get(id))) {
						return;
					}
					loadingMap.put(id, true);
					final int loadSize = ProductTypes.getScreenWidth(context) / 3;
					ProductTypes.startThread(new ThumbnailTask(context, imageListener, imageLoader, id, imageSize, cacheDir, loadSize, cacheKey));
				}
			}
		}

		// Waits for the shared template bitmap, then renders and saves the product preview
		class BitmapRenderTask implements Runnable {
			private final int productId;

			BitmapRenderTask(int productId) {
				this.productId = productId;
			}

			@Override
			public void run() {
				Logger.logLong("dev", "Creating: " + productId);
				// Polls every 10 ms until a template bitmap is set and not recycled; an interrupt
				// is printed and polling goes on.
				while (currentBitmap == null || currentBitmap.getBitmap().isRecycled()) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				try {
					String response = RestClient.getString(ProductApiUrls.buildInfoUrl(productId));

					// Only the first option's first space response from the product build info is
					// rendered.
					Space space = new Space(ResponseParsers.productBuildInfoParser.resolve(response).getOptions().get(0).getSpaceResponses().get(0));
					Bitmap preview = SpaceBitmapRenderer.renderToBitmap(context, space,
							currentBitmap, imageSize, imageSize);
					ImageFileUtils.saveBitmapInDirectory(context, preview, cacheDir, imageSize, imageSize, productId);
					// Marks the product saved and reloads only this holder; unlike onSaved, other
					// holders showing the same product aren't told.
					loadedMap.put(productId, true);
					loadBitmapIfReady(productId);
					preview.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	public void setCategory(final int category) {
		// The list is filtered and the view refreshed only when the category actually changes.
		if (selectedCategory != category) {
			selectedCategory = category;

			items = Product.getProductsWithCategory(products, category);
			notifyDataSetChanged();
		}
	}

	class CurrencyHolder {
		private TextView nameView;
		private TextView symbolView;

		public CurrencyHolder(View view) {
			nameView = (TextView) view.findViewById(R.id.textview_currency);
			symbolView = (TextView) view.findViewById(R.id.textview_symbol);
		}

		public void bindCurrency(int position) {
			final Currency currency = (Currency) getItem(position);
			nameView.setText(currency.getName());
			// Every "{1}" in the currency format becomes a space, so a format like "${1}" displays
			// as "$ ".
			symbolView.setText(currency.getFormat().replaceAll("\\{1\\}", " "));
		}
	}
}
