/*
 * Screen where the user sets how many copies of each chosen photo go into a multi-photo product
 * (prints, magnets, stickers, coasters) and then adds the design to the shopping cart. On resume
 * it either takes an existing cart item or fetches the product, its variant and the variant's
 * build options in one ApiBatch. It then builds the CustomizeProduct in setUpDesign and matches
 * its spaces to the PHOTOS bundle in the intent. After that a worker thread measures a preview
 * row, queues the photo downloads, waits on a latch that each download result counts down, and
 * finally installs the list adapter. A static SavedState keeps the edited design across activity
 * instances until finish or a confirmed exit resets it. onPause stops the batch, the downloader,
 * the worker thread and any pending bitmap loads.
 */
package print.io;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.CustomizeProduct;
import print.io.beans.GenericPhoto;
import print.io.beans.Product;
import print.io.beans.cart.CartItem;
import print.io.beans.producttemplate.Layer;
import print.io.beans.response.ProductBuildInfoResponse;
import print.io.beans.response.ProductVariantsResponse;
import print.io.beans.response.ProductsResponse;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.beans.producttemplate.ProductBuildOption;
import print.io.beans.producttemplate.Space;
import print.io.beans.productvariants.ProductVariant;

import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.ApiBatch;
import unnamed.ApiRequests;
import unnamed.PrefixedLogger;
import unnamed.BitmapHolder;
import unnamed.BitmapLoadListener;
import unnamed.ProgressIndicator;
import unnamed.ConfirmDialog;
import unnamed.DelegatingTaskController;
import unnamed.DialogHelper;
import unnamed.DuplicateWarningDialog;
import unnamed.PhotoDownloadQueue;
import unnamed.ImageFileUtils;
import unnamed.ImageLoader;
import unnamed.PhotoDownloadListener;
import unnamed.StickerbookAdapter;
import unnamed.StickerBookViewHolder;
import unnamed.ProductTypes;
import unnamed.RetryingRequest;
import unnamed.StringUtils;

public class ActivityStickerBook extends ActivitySideMenu {

	static final PrefixedLogger logger = new PrefixedLogger(ActivityStickerBook.class);

	private ListView listView;
	private StickerbookAdapter adapter;
	private TextView quantityText;
	private View headerView;
	/**
	 * Passed unchanged to the CartItem constructor in addToCart.
	 */
	private int editPosition = -1;
	/**
	 * Cart index of the item being edited, read from the CART_ITEM_POSITION extra on every resume;
	 * -1 means a new design that has no cart entry yet.
	 */
	private int cartItemPosition = -1;
	/**
	 * Batch built by loadProduct for a new design; onPause cancels it, which leads to its
	 * onCancel.
	 */
	ApiBatch apiBatch;
	/**
	 * When true, loadProduct does nothing; onNewIntent clears it so that a new intent is loaded on
	 * the next resume.
	 */
	boolean skipLoad;
	/**
	 * Stops a second tap from starting another cart update; it is reset only when product, variant
	 * or design turn out to be missing.
	 */
	private boolean orderInProgress = false;
	private int imageSize;
	private File filesDir;
	/**
	 * Paths of thumbnails saved during this session, deleted by deleteThumbnails when leaving is
	 * confirmed; a failed save adds null.
	 */
	private List<String> localThumbnailUrls;
	/**
	 * Once set, no further thumbnails are written, so no new files appear after deleteThumbnails
	 * has run.
	 */
	private boolean leavingConfirmed;

	/**
	 * Clone of the cart entry being edited, or null for a new design; also decides whether
	 * removing the last photo triggers the empty-design handling.
	 */
	private CartItem cartItem;

	private PhotoDownloadQueue photoDownloader;

	/**
	 * Intent captured by setUpDesign; its PHOTOS bundle is edited when photos are removed and is
	 * read again by addToCart.
	 */
	private Intent intent;
	/**
	 * Filled either by the API callbacks in loadProduct or from the cart item; the batch's
	 * onFinish checks all three before continuing.
	 */
	List<ProductBuildOption> buildOptions;
	ProductVariant productVariant;
	Product product;

	/**
	 * Set after the first complete measurement, so later setUpDesign runs skip measuring.
	 */
	private boolean previewMeasured;

	private ProgressIndicator sessionController;

	/**
	 * Pixel size of the preview's sticker image, taken in onPreDraw; used as the crop and fit area
	 * for every photo.
	 */
	private int imageAreaWidth;

	private int imageAreaHeight;

	private CustomizeProduct customizeProduct;

	/**
	 * Smaller of the two area-to-layer ratios: an area of 300x200 with a photo layer of 600x300
	 * gives min(0.5, 0.667) = 0.5.
	 */
	private float fitScale;

	private int thumbWidth;

	private int thumbHeight;

	/**
	 * Created with one count per queued photo; every download outcome counts it down once, except
	 * a bitmap load that finishes after the activity has left the resumed state.
	 */
	private CountDownLatch downloadLatch;

	private Thread loadThread;

	/**
	 * Set by any failed download or bitmap load; after all downloads finish it triggers one toast.
	 */
	private boolean downloadFailed;

	/**
	 * Bitmap loads started from download callbacks; onPause cancels them with interruption.
	 */
	private List<Future<?>> pendingFutures = new ArrayList<Future<?>>();

	/**
	 * Static, so every instance shares it. The first setUpDesign stores the freshly built design,
	 * and later calls swap the fresh build for the stored one, so quantity edits survive activity
	 * recreation. finish and a confirmed back press reset it.
	 */
	static class SavedState {
		public CustomizeProduct product;
		public boolean defaultState;

		private SavedState() {
			reset();
		}

		public void reset() {
			product = null;
			defaultState = true;
		}
	}

	/**
	 * Interrupting loadThread unblocks either measurePreviewRow's wait or the download latch wait.
	 * Nulling the field lets the next setUpDesign start a new thread.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (apiBatch != null) {
			apiBatch.cancel();
		}
		if (photoDownloader != null) {
			photoDownloader.cancel();
		}
		if (loadThread != null) {
			loadThread.interrupt();
			loadThread = null;
		}

		for (Future future : pendingFutures) {
			future.cancel(true);
		}
		pendingFutures.clear();
	}

	private static SavedState savedState = new SavedState();

	public void onClickBack(View v) {
		Analytics.sendEvent(this, new AnalyticsEvent("Customization Screen Buttons", "Customize Screen - Crop - Cancel",
				"Customize Screen - Crop - Cancel", 0));
		onBackPressed();
	}

	/**
	 * List positions include the header view, so the header count is subtracted to get the space
	 * index. The three loose products have no limit. Any other product stops at getMaxImages, for
	 * example at total 4 with a maximum of 4 the tap only shows a toast.
	 */
	public void onClickPlus(View clickedView) {

		final int position = listView.getPositionForView((View) clickedView.getParent()) - listView.getHeaderViewsCount();
		Space space = customizeProduct.getSpaces().get(position);
		if (product.getId() == Constants.ProductIds.LOOSE_PRINTS || product.getId() == Constants.ProductIds.LOOSE_PHOTO_PRINTS
				|| product.getId() == Constants.ProductIds.LOOSE_MAGNETS) {
			space.incrementQuantity();
			updateQuantityText();
			adapter.notifyDataSetChanged();
		} else {
			if (customizeProduct.getTotalQuantity() < getMaxImages()) {
				space.incrementQuantity();
				updateQuantityText();
				adapter.notifyDataSetChanged();
			} else {
				String message;
				if (product.getId() == Constants.ProductIds.MAGNETS || product.getId() == Constants.ProductIds.THICK_PRINTS) {
					message = getString(R.string.max_image_count_exceed_thickprints, product.getName(), getMaxImages());
				} else {
					message = getString(R.string.max_image_count_exceed, product.getName(), getMaxImages());
				}
				Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	/**
	 * Adds copies round-robin until the total reaches the maximum. Example: three spaces at
	 * quantity 1 and a maximum of 8 need 5 more, given to spaces 0,1,2,0,1, which ends at 3,3,2.
	 * If images are missing there must be at least one space, since i % numSpaces divides by the
	 * count.
	 */
	private void balanceQuantities() {
		int numSpaces = customizeProduct.getSpaces().size();
		int totalQuantity = getMaxImages();
		int imagesNeeded = totalQuantity - customizeProduct.getTotalQuantity();
		for (int i = 0; imagesNeeded > 0; i++) {
			customizeProduct.getSpaces().get(i % numSpaces).incrementQuantity();
			imagesNeeded--;
		}
	}

	/**
	 * The cart is changed on a background thread. An edited entry is removed first and the new one
	 * is inserted at the same index, so it keeps its place in the cart. Loose products store the
	 * total copy count as the quantity, all others store 1, and coasters record a photo count of
	 * 4.
	 */
	private void addToCart() {
		if (orderInProgress)
			return;
		orderInProgress = true;
		load();

		ProductTypes.startThread(new Runnable() {
			public void run() {
				if (cartItemPosition != -1) {
					getShoppingCart().removeItem(cartItemPosition);
				}
				if (product == null || productVariant == null || customizeProduct == null) {
					orderInProgress = false;
					return;
				}
				int quantity = 1;
				if (product.getId() == Constants.ProductIds.LOOSE_MAGNETS || product.getId() == Constants.ProductIds.LOOSE_PRINTS
						|| product.getId() == Constants.ProductIds.LOOSE_PHOTO_PRINTS) {
					quantity = customizeProduct.getTotalQuantity();
				}
				int photoCount = -1;
				if (ProductTypes.isCoasterProduct(product.getId())) {
					photoCount = 4;
				}
				CartItem cartItem = new CartItem(product, productVariant, customizeProduct, editPosition, adapter.createShoppingCartIcon(product
						.getId()), quantity, productVariant.getPriceInfo().getPrice(), photoCount);

				// Photo names and their JSON are stored as two lists in the same order;
				// setUpDesign relies on that order to rebuild the bundle.
				Bundle photoBundle = intent.getBundleExtra("PHOTOS");
				List<String> photoNames = new ArrayList<String>();
				List<String> photosJsonList = new ArrayList<String>();
				if (photoBundle != null) {
					for (String photoName : photoBundle.keySet()) {
						photoNames.add(photoName);
						GenericPhoto photo = photoBundle.getParcelable(photoName);
						photosJsonList.add(photo.toJson().toString());
					}
				}
				if (photoNames.size() != 0) {
					cartItem.setSelectedPhotosNames(photoNames);
					cartItem.setSelectedPhotosJson(photosJsonList);
				}
				int position = cartItemPosition;
				if (position != -1) {
					getShoppingCart().addItem(cartItem, position);
					cartItemPosition = -1;
				} else {
					getShoppingCart().addItem(cartItem);
				}
				notifyCartChanged();
				cancel2();
				setResult(Activity.RESULT_OK);

				finish();
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}

	/**
	 * A space at quantity 1 is never set to 0. Instead the user is asked whether to remove the
	 * photo, and only a confirmation removes the whole space.
	 */
	public void onClickMinus(View clickedView) {

		final int position = listView.getPositionForView((View) clickedView.getParent()) - listView.getHeaderViewsCount();
		Space space = customizeProduct.getSpaces().get(position);
		if (space.getQuantity() > 1) {
			space.decrementQuantity();
			updateQuantityText();
			adapter.notifyDataSetChanged();
		} else {
			String message;
			if (product.getId() == Constants.ProductIds.LOOSE_PRINTS || product.getId() == Constants.ProductIds.LOOSE_PHOTO_PRINTS) {
				message = getString(R.string.remove_print_from_order);
			} else {
				message = getString(R.string.remove_item_question);
			}
			DialogHelper.showInputDialog(this, message, new ConfirmDialog.ConfirmListener() {

				@Override
				public void onConfirm(boolean confirmed) {
					if (confirmed) {
						removeSpace(position);
					}
				}
			});
		}
	}

	/**
	 * An empty design is ignored. Below the maximum (say 12 of 20), the user picks between
	 * duplicating photos to fill the product and adding more. When photo sources are disabled
	 * there is nothing to add from, so the photos are duplicated without asking.
	 */
	public void onClickOrder(View clickedView) {

		int totalQuantity = customizeProduct.getTotalQuantity();
		if (totalQuantity == 0) {
			return;
		}

		final int maxImages = getMaxImages();
		if (product.getId() == Constants.ProductIds.LOOSE_MAGNETS) {
			addToCart();
		} else {
			if (totalQuantity < maxImages) {
				if (!getPioConfig().isPhotosourcesDisabled()) {
					DialogHelper.showPickerDialog(this, product.getId(), totalQuantity, maxImages, new DuplicateWarningDialog.DuplicateListener() {
						@Override
						public void onDuplicate() {
							Analytics.sendEvent(ActivityStickerBook.this, new AnalyticsEvent("Customization Screen Buttons",
									"Customize Screen - Duplicate Images", "Customize Screen - Duplicate Images", 0));
							balanceQuantities();
							addToCart();
						}

						@Override
						public void onAddMoreImages() {
							Analytics.sendEvent(ActivityStickerBook.this, new AnalyticsEvent("Customization Screen Buttons",
									"Customize Screen - Add More Images", "Customize Screen - Add More Images", 0));
							addMorePhotos();
						}
					});
				} else {
					balanceQuantities();
					addToCart();
				}
			} else {
				addToCart();
			}
		}
	}

	/**
	 * The quantity is passed twice: once to pick the plural form and once as the format argument.
	 */
	private void updateQuantityText() {
		int quantity = customizeProduct.getTotalQuantity();
		if (product.getId() == Constants.ProductIds.COASTERS) {
			quantityText.setText(getResources().getQuantityString(R.plurals.Coasters, quantity, quantity));
		} else if (product.getId() == Constants.ProductIds.STONE_COASTERS) {
			quantityText.setText(getResources().getQuantityString(R.plurals.StoneCoasters, quantity, quantity));
		} else if (product.getId() == Constants.ProductIds.MAGNETS || product.getId() == Constants.ProductIds.LOOSE_MAGNETS) {
			quantityText.setText(getResources().getQuantityString(R.plurals.Magnets, quantity, quantity));
		} else if (product.getId() == Constants.ProductIds.THICK_PRINTS) {
			quantityText.setText(getResources().getQuantityString(R.plurals.Prints, quantity, quantity));
		} else if (product.getId() == Constants.ProductIds.STICKERS) {
			quantityText.setText(getResources().getQuantityString(R.plurals.Stickers, quantity, quantity));
		} else {
			quantityText.setText(getResources().getQuantityString(R.plurals.Photos, quantity, quantity));
		}

	}

	private void addMorePhotos() {
		boolean replace = true;
		openUploadScreen(replace);
	}

	private void removeSpace(int position) {
		boolean refreshOnEmpty = true;
		removeSpaceAndRefresh(position, refreshOnEmpty);
	}

	/**
	 * Layer 1 of a space holds the photo, layer 0 the frame. The photo's bundle entry is keyed by
	 * its image URL. Higher photo indexes are shifted down so they stay contiguous: removing index
	 * 2 from 0..4 turns 3 into 2 and 4 into 3.
	 */
	private void removeSpaceAndRefresh(int position, boolean refreshOnEmpty) {
		Space space = customizeProduct.getSpaces().get(position);
		Layer contentLayer = space.getLayers().get(1);
		final LayerImageContainer container = contentLayer.getContainer();
		int removedPhotoIndex = container.photoData.getIndexOfPhoto();
		ProductTypes.startThread(new Runnable() {
			public void run() {
				String path = container.photoData.getLocalThumbnailUrl();
				if (path != null) {
					ImageFileUtils.deleteFile(path);
				}
			}
		});

		Bundle photoBundle = intent.getBundleExtra("PHOTOS");
		photoBundle.remove(container.photoData.getImageUrl());
		for (String key : photoBundle.keySet()) {
			GenericPhoto photo = (GenericPhoto) photoBundle.get(key);
			if (photo.getIndexOfPhoto() > removedPhotoIndex) {
				photo.setIndexOfPhoto(photo.getIndexOfPhoto() - 1);
			}
		}
		intent.putExtra("PHOTOS", photoBundle);
		setIntent(intent);
		if (container.bitmap != null) {
			container.bitmap.recycle();
			container.bitmap = null;
		}
		customizeProduct.getSpaces().remove(position);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		updateQuantityText();
		// With nothing left, a new design goes back to the upload screen, which finishes this one.
		// An edited design is removed from the cart entirely.
		if (refreshOnEmpty && customizeProduct.getTotalQuantity() == 0) {
			if (cartItemPosition == -1) {
				boolean replace = false;
				openUploadScreen(replace);
			} else {
				getShoppingCart().removeItem(cartItemPosition);
				notifyCartChanged();
				cartItemPosition = -1;
				setResult(Activity.RESULT_OK);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				finish();
			}
		}
	}

	/**
	 * Makes the spaces match the bundle. First it drops spaces whose photo unique id is not in the
	 * bundle; the i-- rechecks the index that shifted down. Next it updates matching spaces with
	 * the bundle's photo object, or clones the space template for new photos. Then it sorts and
	 * normalizes quantities. Example: spaces for A and B with a bundle of A and C leave A
	 * (updated) and a new space for C. A null bundle removes every space.
	 */
	private void syncSpacesWithPhotos(Bundle photoBundle) {
		for (int i = 0; i < customizeProduct.getSpaces().size(); i++) {
			Space space = customizeProduct.getSpaces().get(i);
			Layer layer = space.getLayers().get(1);
			LayerImageContainer container = layer.getContainer();
			boolean exists = false;
			if (container != null && container.photoData != null && photoBundle != null) {
				for (String key : photoBundle.keySet()) {
					GenericPhoto photoData = photoBundle.getParcelable(key);
					if (container.photoData.getUniqueId() == photoData.getUniqueId()) {
						exists = true;
						break;
					}
				}
			}
			if (!exists) {
				customizeProduct.getSpaces().remove(i);
				i--;
			}
		}
		if (photoBundle != null) {
			for (String key : photoBundle.keySet()) {
				GenericPhoto photoData = photoBundle.getParcelable(key);
				boolean exists = false;
				for (Space space : customizeProduct.getSpaces()) {
					Layer layer = space.getLayers().get(1);
					LayerImageContainer container = layer.getContainer();
					if (container != null && container.photoData != null && container.photoData.getUniqueId() == photoData.getUniqueId()) {
						container.photoData = photoData;
						exists = true;
						break;
					}
				}
				if (!exists) {
					Space space = (Space) customizeProduct.getSpaceTemplate().clone();
					Layer layer = space.getLayers().get(1);
					LayerImageContainer container = new LayerImageContainer();
					container.photoData = photoData;
					layer.setContainer(container);
					customizeProduct.getSpaces().add(space);
				}
			}
		}

		// Spaces without a container or photo sort first. The rest sort by ascending photo index,
		// computed by subtraction.
		Collections.sort(customizeProduct.getSpaces(), new Comparator<Space>() {

			public int compareSpaces(Space o1, Space o2) {
				Layer firstLayer = o1.getLayers().get(1);
				Layer secondLayer = o2.getLayers().get(1);
				LayerImageContainer firstContainer = firstLayer.getContainer();
				LayerImageContainer secondContainer = secondLayer.getContainer();
				if (firstContainer == null && secondContainer == null) {
					return 0;
				} else if (firstContainer == null) {
					return -1;
				} else if (secondContainer == null) {
					return 1;
				} else {
					if (firstContainer.photoData == null && secondContainer.photoData == null) {
						return 0;
					} else if (firstContainer.photoData == null) {
						return -1;
					} else if (secondContainer.photoData == null) {
						return 1;
					} else {
						return firstContainer.photoData.getIndexOfPhoto() - secondLayer.getContainer().photoData.getIndexOfPhoto();
					}
				}
			}

			public int compare(Space lhs, Space rhs) {
				return compareSpaces(lhs, rhs);
			}
		});
		customizeProduct.normalizeLayerQuantities(getMaxImages());
	}

	/**
	 * Download callbacks run off the main thread. The space is looked up by identity when the
	 * runnable executes, because earlier removals may have shifted positions. Only a new design
	 * handles an emptied list.
	 */
	private void removeSpaceOnUiThread(final Space space) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				removeSpaceAndRefresh(customizeProduct.getSpaces().indexOf(space), cartItem == null);
			}

		});
	}

	/**
	 * Passes along all extras of the current intent, plus the add-more flag and the variant SKU.
	 * CLEAR_TOP with SINGLE_TOP reuses an upload screen already in the back stack. When not adding
	 * more, this screen finishes; with photo sources disabled, it only finishes.
	 */
	private void openUploadScreen(boolean addMore) {
		if (getPioConfig().isPhotosourcesDisabled()) {
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			return;
		}
		Intent imageUploadActivity = new Intent(this, ActivityImageUpload.class);
		imageUploadActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		imageUploadActivity.putExtras(this.getIntent());
		imageUploadActivity.putExtra("ADD_MORE_PHOTOS", addMore);
		imageUploadActivity.putExtra("PRODUCT_VARIANT_SKU", productVariant.getSku());
		startActivityForResult(imageUploadActivity, 49153);
		if (!addMore) {
			finish();
		}
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	@SuppressLint("HandlerLeak")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stickerbook);

		listView = (ListView) findViewById(R.id.listview_stickerbook);
		quantityText = (TextView) findViewById(R.id.textview_quantity);

		// The header is added as non-selectable, and the plus and minus handlers subtract it from
		// list positions.
		headerView = inflater.inflate(R.layout.activity_stickerbook_list_headerview, listView, false);
		listView.addHeaderView(headerView, null, false);

		// Downloads are saved here as <uniqueId>.jpg, so this must be set before
		// setUpPhotoDownloader passes it to the queue.
		filesDir = this.getExternalFilesDir(Constants.Directories.IMAGES);
		this.imageSize = ProductTypes.getScreenWidth(this);
		localThumbnailUrls = new ArrayList<String>();
		setUpPhotoDownloader();
	}

	@Override
	protected void onDestroy() {
		if (photoDownloader != null) {
			photoDownloader.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		skipLoad = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume. The cart item is cloned so that edits reach the cart only through
		// addToCart.
		cartItemPosition = this.getIntent().getIntExtra("CART_ITEM_POSITION", -1);
		cartItem = cartItemPosition == -1 ? null : (CartItem) getShoppingCart().getItems().get(cartItemPosition).clone();
		loadProduct();
	}

	private void loadProduct() {

		if (skipLoad) {
			return;
		}

		if (cartItem != null) {
			setUpDesign();
		} else {
			ProductTypes.startThread(new Runnable() {
				@Override
				public void run() {
					// New design: product, variant and its build options in one batch, as in
					// SuperActivityCustomize's fetch.
					final int productId = getIntent().getIntExtra("PRODUCT_ID", -1);
					final String variantSku = getIntent().getStringExtra("PRODUCT_VARIANT_SKU");
					apiBatch = new ApiBatch(ActivityStickerBook.this) {
						@Override
						public void onFinish() {
							if (product == null || productVariant == null || buildOptions == null) {
								DialogHelper.showApiErrorDialog(ActivityStickerBook.this);
								return;
							}
							setUpDesign();
						}

						@Override
						public void onCancel() {
							finish();
						}
					};
					ApiRequests.getAllProducts(apiBatch, ActivityStickerBook.this, new RetryingRequest<ProductsResponse>() {
						@Override
						public void onResponse(ProductsResponse response) {
							product = Product.findById(response.getProducts(), productId);
						}
					});
					ApiRequests.getProductVariants(productId, apiBatch, ActivityStickerBook.this, new RetryingRequest<ProductVariantsResponse>() {
						@Override
						public void onResponse(ProductVariantsResponse response) {
							List<ProductVariant> variants = response.getProductVariants();
							productVariant = StringUtils.isNotBlank(variantSku) ? ProductVariant.findBySku(variants, variantSku)
									: variants.isEmpty() ? null : variants.get(0);
							if (productVariant != null) {
								ApiRequests.getProductBuildInfo(productVariant.getSku(), apiBatch, ActivityStickerBook.this,
										new RetryingRequest<ProductBuildInfoResponse>() {
											@Override
											public void onResponse(ProductBuildInfoResponse response) {
												buildOptions = response.getOptions();
											}
										});
							}
						}
					});
					apiBatch.start();
				}
			});
		}
	}

	final void setUpDesign() {
		intent = getIntent();
		if (cartItem != null) {
			product = cartItem.getProduct();
			productVariant = cartItem.getProductVariant();
			customizeProduct = cartItem.getCustomizeProduct();
			// Rebuilds the PHOTOS bundle from the stored parallel name and JSON lists when the
			// intent has none; a photo whose JSON fails to parse is left out.
			if (intent.getBundleExtra("PHOTOS") == null) {
				Bundle photos = new Bundle();
				for (int index = 0; index < cartItem.getSelectedPhotosNames().size(); index++) {

					GenericPhoto photo;
					try {
						photo = new GenericPhoto(new JSONObject(cartItem.getSelectedPhotosJson().get(index)));
						photos.putParcelable(cartItem.getSelectedPhotosNames().get(index), photo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				intent.putExtra("PHOTOS", photos);
			}
		} else {
			customizeProduct = ProductTypes.createCustomizeProduct(product.getId(), productVariant, buildOptions, intent
					.getStringArrayListExtra("PRODUCT_BUILD_OPTION_NAMES"), intent.getIntExtra("PRODUCT_COASTERS_TYPE", 1));
		}
		// The first call stores the new design; any later call before a reset throws away the
		// fresh build and uses the stored, edited one.
		if (savedState.defaultState) {
			savedState.product = customizeProduct;
			savedState.defaultState = false;
		} else {
			customizeProduct = savedState.product;
		}
		TextView productInfo = (TextView) headerView.findViewById(R.id.textview_product_info);
		if (product.getId() == Constants.ProductIds.LOOSE_MAGNETS || product.getId() == Constants.ProductIds.COASTERS) {
			productInfo.setVisibility(View.GONE);
		} else if (product.getId() == Constants.ProductIds.THICK_PRINTS) {
			productInfo.setText(R.string.images_print_with_white_border);
			productInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_images_print_with_white_border, 0, 0, 0);
		} else {
			productInfo.setText(R.string.images_print_in_random_order);
			productInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_images_print_in_random_order, 0, 0, 0);
		}
		Bundle photoBundle = intent.getBundleExtra("PHOTOS");
		syncSpacesWithPhotos(photoBundle);
		updateQuantityText();
		// Paired with cancel2 after the downloads finish, and only while the activity is resumed.
		sessionController.load();

		// The work blocks on two waits, so it runs off the main thread. The adapter is installed
		// on the UI thread only if the activity is still resumed once every download has reported.
		loadThread = ProductTypes.startThread(new Runnable() {
			@Override
			public void run() {
				if (!previewMeasured) {
					measurePreviewRow();
					// Paused before the row was measured: nothing is queued, and the next resume
					// measures it again.
					if (Thread.currentThread().isInterrupted()) {
						return;
					}
					previewMeasured = true;
				}
				final List<GenericPhoto> photos = collectSpacePhotos();
				// The latch is created before enqueueing so that every callback counts down this
				// latch; with zero photos await returns at once.
				downloadLatch = new CountDownLatch(photos.size());
				photoDownloader.enqueue(photos);

				try {
					downloadLatch.await();
					if (isActivityResumed()) {
						sessionController.cancel2();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (downloadFailed) {
									Toast.makeText(ActivityStickerBook.this, getString(R.string.image_failed_to_download), Toast.LENGTH_LONG)
											.show();
								}
								setupAdapter();
							}
						});
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		Analytics.sendScreenView(this, String.format("Customize Product List- %s", product.getName()));
	}

	/**
	 * Measures the hidden dummy list item on the UI thread while the calling worker thread blocks.
	 * The listener returns true so drawing continues, and after a valid measurement it removes
	 * itself and hides the dummy item.
	 */
	private void measurePreviewRow() {
		final CountDownLatch preDrawContained = new CountDownLatch(1);
		Space spaceTemplate = customizeProduct.getSpaceTemplate();
		final Layer frameLayer = spaceTemplate.getLayers().get(0);
		final Layer photoLayer = spaceTemplate.getLayers().get(1);

		final View dummyItem = findViewById(R.id.dummy_list_item);
		final StickerBookViewHolder previewViews = new StickerBookViewHolder(dummyItem, photoLayer, frameLayer, null);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				dummyItem.requestLayout();
				ViewTreeObserver observer = previewViews.stickerImage.getViewTreeObserver();
				observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

					public boolean onPreDraw() {
						imageAreaWidth = previewViews.stickerImage.getMeasuredWidth();
						imageAreaHeight = previewViews.stickerImage.getMeasuredHeight();
						thumbWidth = previewViews.overlayImage.getMeasuredWidth();
						thumbHeight = previewViews.overlayImage.getMeasuredHeight();

						fitScale = Math.min(imageAreaWidth / (float) photoLayer.getWidth(), imageAreaHeight / (float) photoLayer.getHeight());
						// The latch opens only once a real size is measured; on a zero-size pass
						// it stays closed and the listener waits for the next pass.
						if (imageAreaWidth != 0 && imageAreaHeight != 0) {
							preDrawContained.countDown();
							previewViews.stickerImage.getViewTreeObserver().removeOnPreDrawListener(this);
							ProductTypes.setVisibilityByFlag(false, new View[] { dummyItem });
						}
						return true;
					}
				});
			}
		});
		try {
			preDrawContained.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
			// onPause interrupted the wait: the flag is kept for the caller.
			Thread.currentThread().interrupt();
		}

	}

	/**
	 * On success, the downloaded file is decoded at screen-width size. On decode, the photo is
	 * fitted only if its matrix is still identity, so existing crops are kept. A thumbnail is
	 * saved only when none exists on disk, and then the bitmap is recycled. A failed download or
	 * decode removes the space and still counts down the latch.
	 */
	private void setUpPhotoDownloader() {
		sessionController = new DelegatingTaskController(this);
		photoDownloader = new PhotoDownloadQueue(this, filesDir, getPioConfig().getPhotoSources());
		photoDownloader.setListener(new PhotoDownloadListener(this, this) {
			@Override
			public void onPhotoFinished(GenericPhoto data, boolean success) {
				final Space space = findSpaceByPhotoId(customizeProduct, data.getUniqueId());
				if (success) {
					final LayerImageContainer container = space.getLayers().get(1).getContainer();
					String path = filesDir.getAbsolutePath() + File.separatorChar + container.photoData.getUniqueId() + ".jpg";
					pendingFutures.add(ImageLoader.loadBitmap(ActivityStickerBook.this, path, imageSize, new BitmapLoadListener() {
						@Override
						public void onBitmapLoaded(BitmapHolder holder) {
							// Returns without counting down the latch.
							if (!isActivityResumed()) {
								return;
							}
							if (holder != null) {
								if (container.matrix.isIdentity()) {
									fitPhotoToContainer(container, holder);
								}
								String thumbnailUrl = container.photoData.getLocalThumbnailUrl();
								if (thumbnailUrl == null || !ImageFileUtils.fileExists(thumbnailUrl)) {
									if (!leavingConfirmed) {
										try {
											Bitmap thumbnailBitmap = cropToFrame(holder.getBitmap(), imageAreaWidth, imageAreaHeight, container);
											thumbnailUrl = ImageFileUtils.saveStickerbookThumbnail(ActivityStickerBook.this, thumbnailBitmap, product
													.getId());
										} catch (IOException e) {
											e.printStackTrace();
											thumbnailUrl = null;
										}
										container.photoData.setLocalThumbnailUrl(thumbnailUrl);
										localThumbnailUrls.add(thumbnailUrl);
									}
								}
								if (holder.getBitmap() != null) {
									holder.getBitmap().recycle();
								}
							} else {
								logger.warn("Bitmap is null:" + data.getImageUrl());
								downloadFailed = true;
								removeSpaceOnUiThread(space);
							}
							downloadLatch.countDown();

						}

					}));
				} else {
					logger.warn("Error downloading image:" + data.getImageUrl());
					downloadFailed = true;
					removeSpaceOnUiThread(space);
					downloadLatch.countDown();
				}
			}
		});
	}

	/**
	 * Spaces without a container or photo are skipped, so the latch count equals the number of
	 * queued photos.
	 */
	private List<GenericPhoto> collectSpacePhotos() {
		List<GenericPhoto> photos = new ArrayList<GenericPhoto>();
		for (Space space : customizeProduct.getSpaces()) {
			Layer layer = space.getLayers().get(1);
			if (layer.getContainer() != null) {
				GenericPhoto photoData = layer.getContainer().photoData;
				if (photoData != null) {
					photos.add(photoData);
				}
			}
		}
		return photos;
	}

	private void setupAdapter() {

		// Normalized again because failed downloads may have removed spaces since the sync.
		customizeProduct.normalizeLayerQuantities(getMaxImages());
		adapter = new StickerbookAdapter(this, product.getId(), customizeProduct, imageAreaWidth, imageAreaHeight, thumbWidth, thumbHeight, fitScale);
		listView.setAdapter(adapter);
	}

	/**
	 * Matches by photo unique id, skipping spaces without a photo; returns null when nothing
	 * matches.
	 */
	private static Space findSpaceByPhotoId(CustomizeProduct customizeProduct, int photoId) {
		for (Space space : customizeProduct.getSpaces()) {
			LayerImageContainer container = space.getLayers().get(1).getContainer();
			if (container == null || container.photoData == null)
				continue;
			if (container.photoData.getUniqueId() == photoId) {
				return space;
			}
		}
		return null;
	}

	@Override
	public void finish() {
		savedState.reset();
		super.finish();
	}

	@Override
	public void onBackPressed() {

		// A confirmed exit deletes this session's thumbnails and clears the shared design. A new
		// design returns to the upload screen; an edited cart item returns to the previous screen.
		DialogHelper.showInputDialog(this, getString(R.string.confirm_leaving_design), new ConfirmDialog.ConfirmListener() {

			@Override
			public void onConfirm(boolean confirmed) {
				if (confirmed) {
					leavingConfirmed = true;
					deleteThumbnails();
					savedState.reset();
					if (cartItem == null) {
						openUploadScreen(false);
					} else {
						ActivityStickerBook.super.onBackPressed();
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					}
				}
			}
		});
	}

	private void deleteThumbnails() {
		ProductTypes.startThread(new Runnable() {
			public void run() {
				for (String url : localThumbnailUrls) {
					ImageFileUtils.deleteFile(url);
				}
			}
		});

	}

	/**
	 * Draws the source through the container's matrix onto a new width x height ARGB bitmap;
	 * anything outside that area is cut off.
	 */
	private static Bitmap cropToFrame(Bitmap src, int width, int height, LayerImageContainer container) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(src, container.matrix, null);
		return bitmap;

	}

	/**
	 * True only for a landscape frame holding a portrait photo: a 300x200 frame with a 1000x1500
	 * photo gives true. A portrait frame never rotates.
	 */
	private static boolean needsRotation(Bitmap src, int frameWidth, int frameHeight) {
		boolean needsRotation = false;
		if ((frameWidth > frameHeight && src.getWidth() < src.getHeight())) {
			needsRotation = true;
		}
		return needsRotation;
	}

	/**
	 * Coaster products are fixed at 4 images whatever the variant says.
	 */
	private int getMaxImages() {

		int maxImages = productVariant.getMaxImages();
		if (ProductTypes.isCoasterProduct(product.getId())) {
			maxImages = 4;
		}
		return maxImages;
	}

	/**
	 * Records the photo's size and loader scale, then builds a matrix that centers the bitmap and
	 * scales it to cover the area around the area's center. Example: a 400x300 bitmap in 300x200
	 * gets scale max(0.75, 0.667) = 0.75, so 300x225. A rotated 1000x1500 bitmap in 300x200 gets
	 * max(300/1500, 200/1000) = 0.2 and then a 90 degree turn, filling exactly 300x200.
	 */
	public void fitPhotoToContainer(LayerImageContainer container, BitmapHolder holder) {
		Bitmap bitmap = holder.getBitmap();
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		container.photoData.setWidth(width);
		container.photoData.setHeight(height);
		container.bitmapManagerScale = holder.getScale();

		boolean rotation = needsRotation(bitmap, imageAreaWidth, imageAreaHeight);
		float scale;
		container.matrix = new Matrix();
		int dx = imageAreaWidth / 2 - width / 2;
		int dy = imageAreaHeight / 2 - height / 2;
		container.matrix.postTranslate(dx, dy);
		if (rotation) {
			scale = Math.max((float) imageAreaWidth / (float) height, (float) imageAreaHeight / (float) width);
		} else {
			scale = Math.max((float) imageAreaWidth / (float) width, (float) imageAreaHeight / (float) height);
		}
		container.matrix.postScale(scale, scale, imageAreaWidth / 2f, imageAreaHeight / 2f);
		if (rotation) {
			container.matrix.postRotate(90f, imageAreaWidth / 2f, imageAreaHeight / 2f);
		}
	}
}
