/*
 * Drives a product customization screen: it loads either a cart item being edited or a newly
 * chosen product, builds a CustomizeProduct made of pages (spaces) and shows one page at a time in
 * a CustomizeProductView. Photos passed in the intent's PHOTOS bundle are downloaded through a
 * PhotoDownloadQueue, and a CountDownLatch in loadLatch makes the view's redraw thread wait until
 * that download round ends before it loads layer previews. Subclasses supply the layout, the
 * gesture listeners, the options adapter and the page and photo callbacks through abstract
 * methods. onCreate builds the views and the loader, onPostCreate restores saved state, and each
 * onResume rebuilds the photo list and fetches data again, ending in refreshDesign. Completing a
 * design writes a CartItem into the shopping cart or hands it to the 3D preview screen.
 */
package print.io.superactivities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.ActivityCaseColorStyle;
import print.io.ActivityImageUpload;
import print.io.ActivityProductPreview;
import print.io.ActivitySideMenu;
import print.io.Constants;
import print.io.R;
import print.io.beans.CustomizeProduct;
import print.io.beans.GenericPhoto;
import print.io.beans.Product;
import print.io.beans.cart.CartItem;
import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.ProductBuildOption;
import print.io.beans.producttemplate.Space;
import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductBuildInfoResponse;
import print.io.beans.response.ProductVariantsResponse;
import print.io.view.CustomizeProductView;

import unnamed.ApiBatch;
import unnamed.ApiRequests;
import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.BaseDialog;
import unnamed.CartPriceUpdater;
import unnamed.CompletionCallback;
import unnamed.ConfirmDialog;
import unnamed.DialogHelper;
import unnamed.PhotoDownloadQueue;
import unnamed.ImageFileUtils;
import unnamed.InformationDialog;
import unnamed.PrefixedLogger;
import unnamed.RetryDialogRequest;
import unnamed.PhotoDownloadListener;
import unnamed.ProductTypes;
import unnamed.RetryingRequest;
import unnamed.StringUtils;

/**
 * Base for customization screens: a subclass provides the layout resource and listener factories
 * and reacts to the hooks called here, while this class owns paging, photo loading, build options,
 * saved state and the handoff to the cart.
 */
@SuppressLint("ClickableViewAccessibility")
public abstract class SuperActivityCustomize extends ActivitySideMenu {

    protected static final PrefixedLogger logger2 = new PrefixedLogger(SuperActivityCustomize.class);

    /**
     * Batch that groups the variant and build info requests for an edited cart item; a new fetch
     * cancels the previous batch before replacing it, and onPause cancels it too.
     */
    ApiBatch apiBatch;

    private RelativeLayout rootLayout;

    /**
     * Index of the edited entry in the shopping cart, or -1 for a new design; read from
     * CART_ITEM_POSITION in onCreate and passed on to the 3D preview screen.
     */
    private int cartItemPosition;
    /**
     * Color given to the view with each page; -2 is the starting value and also the fallback
     * onActivityResult uses when the color screen returns no PRODUCT_COLOR.
     */
    private int selectedColor = -2;

    /**
     * Directory under the app's external files where the PhotoDownloadQueue stores downloaded
     * photos.
     */
    private File photoCacheDir;

    /**
     * The four view listeners are created lazily, once each, by the subclass factory methods when
     * the view first asks for them.
     */
    private CustomizeProductView.DoubleTapListener doubleTapListener;
    private CustomizeProductView.SingleTapListener singleTapListener;

    private CustomizeProductView customizeView;
    private View.OnTouchListener touchListenerCustomize;
    private CustomizeProductView.SwipeListener swipeListener;

    Product product;
    ProductVariant productVariant;
    private CustomizeProduct customizeProduct;

    /**
     * Photos from the PHOTOS bundle, sorted by index in onResume. chosenPhotos holds the ones
     * already downloaded, so the photos in bundlePhotos but not in chosenPhotos are what
     * syncPhotos still has to fetch.
     */
    private List<GenericPhoto> bundlePhotos;
    private List<GenericPhoto> chosenPhotos;

    /**
     * pendingLoads counts downloads still outstanding in the current round and reaching 0 ends the
     * round; photosChanged becomes true when any download in the round fails; loadLatch is
     * released when the round ends.
     */
    private PhotoDownloadQueue photoLoader;
    private CountDownLatch loadLatch;
    private int pendingLoads;
    private boolean photosChanged;

    /**
     * Set while completeDesign runs, so a second tap cannot save the design twice; cleared when
     * validation fails or after saveAndFinish.
     */
    private boolean designCompleting;
    /**
     * Zero-based index into the spaces of customizeProduct; totalPages mirrors the size of that
     * list and is reset whenever the product is rebuilt.
     */
    private int currentPage;
    private int totalPages;

    /**
     * The spinner that shows the product page titles.
     */
    private Spinner pageTitleSpinner;

    /**
     * The build options available for the current product.
     */
    List<ProductBuildOption> buildOptions;

    /**
     * The layout that shows the product options.
     */
    private View productOptionsLayout;

    /**
     * The URL of the saved preview image of the current page design, or null
     * if it could not be saved.
     */
    private String previewImageUrl;

    /**
     * Tooltip state: tooltipStarted means it has been faded in once, tooltipFinished means the
     * hide task already ran, and tooltipHideTask is the pending hide, kept so it can be removed in
     * onStop or replaced.
     */
    private RelativeLayout tooltipLayout;
    private Runnable tooltipHideTask;
    private boolean tooltipStarted;
    private boolean tooltipFinished;
    /**
     * True when automatic photo arrangement should be held back; set after a same-look copy of the
     * page and when the color screen returns, and cleared by page changes, removed photos and
     * build options applied with auto arrange.
     */
    protected boolean blockAutoArrange;

    /**
     * Working copy of the edited cart entry, or null for a new design; many branches in this class
     * test it to choose between editing and creating.
     */
    private CartItem cartItem;

    /**
     * Guards initProduct so refreshDesign builds the product fields only once, and is saved in the
     * instance state so a restored screen keeps its design.
     */
    private boolean productDataInitialized;

    /**
     * Variants of the current product, filled by the data fetch; onActivityResult looks the
     * returned SKU up in this list.
     */
    List<ProductVariant> productVariants;

    /**
     * Shared callback for layer preview loads: it may run off the UI thread, so it redraws through
     * postInvalidate and only when the load succeeded.
     */
    private CompletionCallback refreshCallback = new CompletionCallback() {
        @Override
        public void onComplete(boolean success) {
            cancel2();

            if (success) {
                customizeView.postInvalidate();
            }
        }
    };

    /**
     * Attaches the view to the root layout and gives it a listener that reports load errors, runs
     * redraws and hands out the subclass listeners; needs customizeView and rootLayout to be found
     * first.
     */
    private void setupViewListener() {
        customizeView.attachTo(this, rootLayout);
        customizeView.setCustomizeProductViewListener(new CustomizeProductView.CustomizeProductViewListener() {
            // Holds the open error dialog so repeated load errors show one dialog only; dismissing
            // it clears the field and finishes the activity.
            private BaseDialog errorDialog;

            @Override
            public void onLoadError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (errorDialog == null) {
                            errorDialog = DialogHelper.showMessageDialogWithListener(SuperActivityCustomize.this, getString(R.string.problem_downloading_product_details),
                                    new InformationDialog.DismissListener() {
                                        @Override
                                        public void onDismissed(boolean fromBack) {
                                            errorDialog = null;
                                            finish();
                                        }
                                    });
                        }
                    }
                });
            }

            @Override
            public void onRedraw() {
                // Redraw work runs on a background thread: it blocks until the current photo round
                // releases loadLatch, then loads the image layer previews and finally calls
                // onLayerPreviewsLoaded on the UI thread.
                ProductTypes.startThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadLatch.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        loadLayerPreviews();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cancel2();
                                onLayerPreviewsLoaded();
                            }
                        });
                    }
                });
            }

            @Override
            public CustomizeProductView.DoubleTapListener getDoubleTapListener() {
                // Created once through the subclass factory and reused by every later call, so the
                // view always gets the same listener instance.
                if (doubleTapListener == null) {
                    doubleTapListener = createGestureHandler();
                }

                return doubleTapListener;
            }

            @Override
            public CustomizeProductView.SingleTapListener getSingleTapListener() {
                if (singleTapListener == null) {
                    singleTapListener = createScaleHandler();
                }

                return singleTapListener;
            }

            @Override
            public View.OnTouchListener getTouchListener() {
                if (touchListenerCustomize == null) {
                    touchListenerCustomize = createTouchListener();
                }

                return touchListenerCustomize;
            }

            @Override
            public CustomizeProductView.SwipeListener getSwipeListener() {
                if (swipeListener == null) {
                    swipeListener = createLayerHandler();
                }

                return swipeListener;
            }
        });
    }

    /**
     * Builds the product fields on the first call only, then shows the current page, starts
     * downloading any photos not yet placed and lets the subclass fill the page title spinner.
     */
    void refreshDesign() {
        if (!productDataInitialized) {
            initProduct();
        }

        showCurrentPage();
        syncPhotos();
        setUpPageTitleSpinner();
    }

    /**
     * An edited cart item fetches its variants and build options by product id and SKU; a new
     * design goes through CustomizeDataLoader instead.
     */
    private void loadData() {
        if (cartItem != null) {
            fetchCartItemData();
        } else {
            startNewDesign();
        }
    }

    /**
     * Runs on a background thread and sends both requests in one batch; refreshDesign runs from
     * the batch's onFinish only when both lists came back non-empty, otherwise an API error dialog
     * is shown. Cancelling the batch finishes the activity.
     */
    private void fetchCartItemData() {
        ProductTypes.startThread(new Runnable() {
            @Override
            public void run() {
                load();
                // Cancels a batch left over from an earlier resume before a new one replaces it.
                if (apiBatch != null) {
                    apiBatch.cancel();
                }
                loadRemoteConfig();
                apiBatch = new ApiBatch(SuperActivityCustomize.this) {
                    @Override
                    public void onFinish() {
                        if (!ProductTypes.isNullOrEmpty(productVariants) && !ProductTypes.isNullOrEmpty(buildOptions)) {
                            logger2.info("Data fetched successfully.");
                            refreshDesign();
                        } else {
                            DialogHelper.showApiErrorDialog(SuperActivityCustomize.this);
                            logger2.warn("Something was not fetched by batch API call.");
                        }
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                };
                // Variants are looked up by the cart item's product id; the response only stores
                // the list, and onFinish checks it.
                ApiRequests.getProductVariants(cartItem.getProductId(), apiBatch, SuperActivityCustomize.this, new RetryingRequest<ProductVariantsResponse>() {
                    @Override
                    public void onResponse(ProductVariantsResponse response) {
                        productVariants = response.getProductVariants();
                    }
                });
                // Build options come from the SKU of the variant saved in the cart item, so an
                // edited design keeps its own layout choices.
                ApiRequests.getProductBuildInfo(cartItem.getProductVariant().getSku(), apiBatch, SuperActivityCustomize.this, new RetryDialogRequest<ProductBuildInfoResponse>() {
                    @Override
                    public void onResponse(ProductBuildInfoResponse response) {
                        buildOptions = response.getOptions();
                    }
                });

                apiBatch.start();
                cancel2();
            }
        });
    }

    /**
     * Declared here so that the new-design fetch (CustomizeDataLoader) in this package can
     * call it.
     */
    @Override
    protected void loadRemoteConfig() {
        super.loadRemoteConfig();
    }

    private void startNewDesign() {
        // Fetches the product, its variants and the variant's build options, then refreshes the
        // design on the UI thread.
        ProductTypes.startThread(new CustomizeDataLoader(this));
    }

    /**
     * Initializes the product data fields from the cart item that is being
     * modified or from the chosen product.
     */
    private void initProduct() {
        // Fills product, productVariant, customizeProduct and selectedColor and sets totalPages to
        // the number of spaces. The cart branch takes all of them from the cart item; the new
        // design branch needs product, productVariant and buildOptions to be set already and
        // builds the design from them.
        Intent intent = getIntent();

        if (cartItem != null) {
            product = cartItem.getProduct();
            productVariant = cartItem.getProductVariant();
            customizeProduct = cartItem.getCustomizeProduct();
            selectedColor = cartItem.getSelectedColor();
            // The saved cart image becomes the design's preview URL, so it stays in place until a
            // new preview is saved.
            customizeProduct.setProductPreviewBitmapUrl(cartItem.getProductImage());
        } else {
            // For a new design the color comes from the product id and variant, and the design is
            // built from the build options, the option names in the intent and the coaster type,
            // which defaults to 1.
            selectedColor = ProductTypes.getWrapColor(product.getId(), productVariant);

            customizeProduct = ProductTypes.createCustomizeProduct(product.getId(), productVariant,
                    buildOptions, intent
                            .getStringArrayListExtra("PRODUCT_BUILD_OPTION_NAMES"),
                    intent.getIntExtra("PRODUCT_COASTERS_TYPE", 1));
        }

        productDataInitialized = true;

        totalPages = customizeProduct.getSpaces().size();

        // getScreenNameFormat must contain one placeholder, which receives the product name.
        Analytics.sendScreenView(this, String.format(getScreenNameFormat(), product.getName()));

    }

    /**
     * Keeps the cart item pointing at the new design, clears the auto arrange block when asked,
     * then redraws the current page and passes the enabled state and auto arrange flag to the
     * subclass.
     */
    private void setCustomizeProduct(CustomizeProduct customizeProduct, boolean shouldAutoArrange) {
        this.customizeProduct = customizeProduct;
        if (cartItem != null) {
            cartItem.setCustomizeProduct(this.customizeProduct);
        }

        if (shouldAutoArrange) {
            blockAutoArrange = false;
        }

        showCurrentPage();
        setViewsState(true, shouldAutoArrange);
    }

    /**
     * Removes the deselected photos from the selected photo list.
     */
    private void removeDeselectedPhotos() {
        // An explicit iterator allows removing entries while walking the list; each photo no
        // longer in the bundle is also taken off the current space and reported to the subclass.
        for (Iterator<GenericPhoto> it = chosenPhotos.iterator(); it.hasNext(); ) {
            GenericPhoto photo = it.next();

            if (!bundlePhotos.contains(photo)) {
                it.remove();
                blockAutoArrange = false;

                customizeView.getSpace().removePhoto(photo);
                onPhotoRemoved(photo);
            }
        }
    }

    private void syncPhotos() {
        // Skipped while a download round is running, so rounds never overlap and pendingLoads is
        // not counted twice.
        if (!photoLoader.isDownloading()) {
            load();
            removeDeselectedPhotos();
            photosChanged = false;

            // Only photos not yet chosen are requested: with bundle A, B, C and chosen A, the
            // round asks for B and C and pendingLoads grows by 2.
            ArrayList<GenericPhoto> requests = new ArrayList<GenericPhoto>(
                    bundlePhotos);
            requests.removeAll(chosenPhotos);

            // A fresh latch with count 1 for this round; the redraw thread waits on it until
            // onPhotosLoaded releases it.
            loadLatch = new CountDownLatch(1);

            // With nothing to download the round ends at once, so the latch is released without
            // waiting for the loader.
            if (requests.size() == 0) {
                onPhotosLoaded();
            } else {
                pendingLoads += requests.size();
                photoLoader.enqueue(requests);
            }
        }
    }

    /**
     * Ends a photo round: releases waiting redraws, then on the UI thread passes photosChanged to
     * setViewsEnabled.
     */
    private void onPhotosLoaded() {
        loadLatch.countDown();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancel2();
                setViewsEnabled(photosChanged);
            }
        });
    }

    /**
     * Returns a shuffled list of chosen photo indexes with one entry for each
     * image layer of the current space. When there are fewer photos than
     * image layers, some photos are repeated.
     *
     * @return The shuffled photo indexes, empty if no photo is chosen.
     */
    private List<Integer> shuffledLayerIndexes() {
        // Example: 3 chosen photos and 5 image layers give a shuffle of 0, 1, 2 plus two randomly
        // picked repeats; 5 photos and 2 layers keep the first two shuffled indexes. With no
        // photos the list stays empty.
        int layersCount = chosenPhotos.size();
        int imageLayers = customizeView.getSpace().getImageLayersCount();

        // create the photo index list.
        List<Integer> layerIndexes = new ArrayList<Integer>(Math.max(
                imageLayers, layersCount));
        if (layersCount > 0) {
            for (int i = 0; i < layersCount; ++i) {
                layerIndexes.add(i);
            }

            Collections.shuffle(layerIndexes);

            // More photos than layers: extra shuffled entries are dropped from the end.
            while (layerIndexes.size() > imageLayers) {
                layerIndexes.remove(layerIndexes.size() - 1);
            }

            // Fewer photos than layers: each added entry copies a random one already in the list
            // until every image layer has an index.
            while (layerIndexes.size() < imageLayers) {
                layerIndexes
                        .add(layerIndexes.get((int) (layerIndexes.size() * Math
                                .random())));
            }
        }

        return layerIndexes;
    }

    /**
     * Loads the current page of the customization session using the
     * {@link CustomizeProduct} instance.
     */
    private void showCurrentPage() {
        // Bitmaps of the page being left are freed before the new space is set, so only one page
        // holds bitmaps at a time.
        customizeView.recycleBitmaps();
        customizeProduct.stripBitmaps();

        // currentPage must be within the space list; callers check the range before changing it.
        Space space = customizeProduct.getSpaces().get(currentPage);

        if (space != null) {
            load();
            customizeView.setSpace(space, selectedColor);
            onPageShown();

            // An empty space fades in at once, since there are no layers to wait for.
            if (customizeView.getSpace().isEmpty()) {
                customizeView.fadeIn();
            }
        }
    }

    /**
     * Loads the preview images of the image layers of the current space. This
     * method is called from a background thread.
     */
    private void loadLayerPreviews() {
        // Runs on the redraw thread; each image layer loads its preview at the view's global scale
        // and triggers a redraw through refreshCallback when it succeeds.
        List<Layer> layers = getCustomizeView().getSpace().getLayers();
        for (Layer layer : layers) {
            if (layer.getType() == Layer.LayerType.IMAGE) {
                load();

                layer.loadPreview(this, customizeView.getGlobalScale(),
                        refreshCallback);
            }
        }
    }

    /**
     * On confirmation a new design returns to photo selection, while an edited cart item leaves
     * through the parent's back handling.
     */
    private void confirmLeave() {
        DialogHelper.showInputDialog(this,
                getString(R.string.confirm_leaving_design),
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(boolean confirmed) {
                        if (confirmed) {
                            if (cartItem == null) {
                                startImageUpload(false);
                            } else {
                                // Calls the parent's onBackPressed directly, because this class's
                                // own override would route back here through confirmLeave.
                                SuperActivityCustomize.super.onBackPressed();
                                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                            }
                        }
                    }
                });
    }

    /**
     * Stores the design in a cart item. Products with a 3D preview open the
     * product preview activity, other products are put in the shopping cart
     * and this activity is finished.
     */
    private void saveAndFinish() {
        // Does nothing once the activity is finishing, so a late call cannot add a second cart
        // item.
        if (!isFinishing()) {
            customizeProduct.setProductPreviewBitmapUrl(previewImageUrl);

            List<String> productImageFiles = null;
            // For 3D capable products the page bitmaps are exported and saved as files; if saving
            // throws, productImageFiles stays null and the design goes to the cart path below.
            if (ProductTypes.supports3dPreview(product.getId())) {
                List<Bitmap> bitmaps = new ArrayList<Bitmap>();
                customizeView.exportBitmaps(bitmaps);

                try {
                    productImageFiles = ImageFileUtils.saveBitmapList(this,
                            bitmaps, product.getId());
                    logger2.info("3D product preview image saved.");
                } catch (IOException e) {
                    logger2.warnWithTrace(
                            "Failed to save 3D product preview image.", e);
                }
            }

            // Recycling happens after the export, so the saved files are written before the
            // bitmaps are freed and the stored design carries none.
            customizeView.recycleBitmaps();
            customizeProduct.stripBitmaps();

            Space currentSpace = customizeView.getSpace();
            // Writes the view's space back into the design at the current index, so edits on the
            // last shown page are kept.
            customizeProduct.getSpaces().set(currentPage, currentSpace);

            // Coaster products of type 1, the default, get a quantity of 4 on the current space.
            if (ProductTypes.isCoasterProduct(product.getId())
                    && getIntent().getIntExtra("PRODUCT_COASTERS_TYPE", 1) == 1) {
                customizeView.getSpace().setQuantity(4);
            }

            CartItem item = new CartItem(product, productVariant,
                    customizeProduct, selectedColor, customizeProduct.getProductPreviewBitmapUrl(), 1, productVariant.getPriceInfo().getPrice(), 1);

            // The PHOTOS bundle becomes two parallel lists of the same length, ids and JSON, set
            // on the item only when there is at least one photo.
            Bundle photos = getIntent().getBundleExtra("PHOTOS");
            ArrayList<String> ids = new ArrayList<String>();
            ArrayList<String> jsons = new ArrayList<String>();
            if (photos != null) {
                Set<String> keys = photos.keySet();
                for (String key : keys) {
                    ids.add(key);
                    jsons.add(((GenericPhoto) photos.getParcelable(key))
                            .toJson().toString());
                }
            }

            if (ids.size() != 0) {
                item.setSelectedPhotosNames(ids);
                item.setSelectedPhotosJson(jsons);
            }

            // The preview screen is used only when the product supports 3D and at least one image
            // file was saved.
            if (ProductTypes.supports3dPreview(product.getId())
                    && ProductTypes.isNotEmpty(productImageFiles)) {
                // The item is left in CartPriceUpdater's static field for the next screen; the
                // result of request code 49153 is handled in onActivityResult.
                CartPriceUpdater.cartItem = item;

                // Start the activity to show the 3D product preview.
                Intent intent = new Intent(this, ActivityProductPreview.class);
                intent.putExtra("PRODUCT_ID", product.getId());
                intent.putStringArrayListExtra(
                        "PRODUCT_PREVIEW_IMAGES_3D", new ArrayList<String>(
                                productImageFiles));
                intent.putExtra("CART_ITEM_POSITION", cartItemPosition);

                startActivityForResult(intent, 49153);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                // Editing replaces the entry in place and keeps its quantity: an entry at position
                // 2 with quantity 3 is removed and the new item is added back at 2 with quantity
                // 3.
                if (cartItemPosition != -1) {
                    int quantity = getShoppingCart().removeItem(cartItemPosition).getQuantity();
                    item.setQuantity(quantity);
                    getShoppingCart().addItem(item, cartItemPosition);
                } else {
                    getShoppingCart().addItem(item);
                }

                notifyCartChanged();
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }

            // Reset so completeDesign can run again if the activity stays open, as in the 3D
            // preview branch.
            designCompleting = false;
        }
    }

    /**
     * Called for each finished download: successful photos join chosenPhotos, the subclass is told
     * on the UI thread, and the round ends when pendingLoads reaches 0.
     */
    private void onPhotoResult(final GenericPhoto photo, final boolean downloaded) {
        if (downloaded) {
            chosenPhotos.add(photo);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onPhotoSelected(photo, downloaded);
            }
        });

        --pendingLoads;
        // A single failed download in the round leaves photosChanged true until the next
        // syncPhotos resets it.
        photosChanged |= !downloaded;

        if (pendingLoads == 0) {
            onPhotosLoaded();
        }
    }

    /**
     * When photo sources are disabled and are not enabled for this screen, leaving just finishes
     * the activity; otherwise the upload screen is opened with this intent's extras.
     */
    private void startImageUpload(final boolean addingMorePhotos) {
        if (getPioConfig().isPhotosourcesDisabled()
                && !addingMorePhotos
                && !getPioConfig().isPhotoSourcesEnabledInCustomizeProduct()) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            Intent intent = new Intent(this, ActivityImageUpload.class);
            // CLEAR_TOP with SINGLE_TOP reuses an upload screen already on the back stack instead
            // of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtras(getIntent());
            intent.putExtra("ADD_MORE_PHOTOS", addingMorePhotos);
            intent.putExtra("PRODUCT_COASTERS_TYPE", 1);

            // Adding photos also passes the variant SKU and the full saved state of this screen,
            // so the design can be rebuilt when the user comes back.
            if (addingMorePhotos) {
                intent.putExtra("PRODUCT_VARIANT_SKU", productVariant.getSku());

                Bundle instanceState = new Bundle();
                saveState(instanceState);
                intent.putExtra("INSTANCE_STATE", instanceState);
            }

            startActivityForResult(intent, 49153);

            // When not adding photos this screen is closed, so the upload screen replaces it.
            if (!addingMorePhotos) {
                finish();
            }

            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    public CustomizeProductView getCustomizeView() {
        return customizeView;
    }

    public Product getProduct() {
        return product;
    }

    public CustomizeProduct getCustomizeProduct() {
        return customizeProduct;
    }

    public List<GenericPhoto> getChosenPhotos() {
        return chosenPhotos;
    }

    public View getProductOptionsLayout() {
        return productOptionsLayout;
    }

    public Spinner getPageTitleSpinner() {
        return pageTitleSpinner;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    /**
     * Out of range or same page requests are ignored. When leaving page 0 the preview image is
     * saved first and the page switch runs in the callback, whether the save worked or not.
     */
    public void goToPage(final int page) {
        if ((page >= 0) && (page < totalPages) && page != currentPage) {
            blockAutoArrange = false;
            if (currentPage != 0) {
                currentPage = page;
                showCurrentPage();
            } else {
                SuperActivityCustomize.this.savePreviewImage(new CompletionCallback() {
                    @Override
                    public void onComplete(boolean result) {
                        currentPage = page;
                        showCurrentPage();
                    }
                });
            }
        }
    }

    /**
     * Moves back past pages without image layers but never below 0: from page 3, with page 2 empty
     * and page 1 holding an image layer, it lands on 1.
     */
    public void goToPreviousPage() {
        if (currentPage > 0) {
            blockAutoArrange = false;
            currentPage--;

            while (customizeProduct.getSpaces().get(currentPage)
                    .getImageLayersCount() == 0
                    && currentPage > 0) {
                currentPage--;
            }

            customizeView.clearSelection();
            showCurrentPage();
        }
    }

    /**
     * Products with a same-look message first ask the user; otherwise it moves forward past pages
     * without image layers, stopping at the last page.
     */
    public void goToNextPage() {
        if (currentPage < totalPages - 1) {
            blockAutoArrange = false;
            String message = ProductTypes.getSameLookMessage(this, product.getId());

            if (StringUtils.isNotBlank(message)) {
                final ConfirmDialog.ConfirmListener sameLookCallback = new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onConfirm(boolean confirmed) {
                        if (confirmed) {
                            List<Layer> currentPageLayers = customizeProduct
                                    .getSpaces().get(currentPage).getLayers();
                            List<Layer> nextPageLayers = customizeProduct
                                    .getSpaces().get(currentPage + 1).getLayers();

                            // On confirmation the next page's layers are replaced with clones of
                            // the current page's layers, and auto arrange is blocked so the copied
                            // layout is kept.
                            nextPageLayers.clear();

                            for (Layer layer : currentPageLayers) {
                                nextPageLayers.add((Layer) layer.clone());
                            }

                            blockAutoArrange = true;
                        }

                        // The same-look path steps exactly one page, even when that page has no
                        // image layers.
                        currentPage++;

                        customizeView.clearSelection();
                        showCurrentPage();
                    }
                };

                DialogHelper.showInputDialog(this, message, sameLookCallback);
            } else {
                currentPage++;

                while (customizeProduct.getSpaces().get(currentPage)
                        .getImageLayersCount() == 0
                        && currentPage < totalPages - 1) {
                    currentPage++;
                }
                customizeView.clearSelection();
                showCurrentPage();
            }
        }
    }

    /**
     * Returns false with a toast when the product check fails or there is at most one build
     * option, so there is nothing to choose; otherwise shows the options grid.
     */
    public boolean showProductOptions() {
        if (!ProductTypes.isNotTypeV(getProduct()
                .getId())) {
            Toast.makeText(getApplicationContext(),
                    R.string.feature_not_available, Toast.LENGTH_SHORT).show();
            return false;
        } else if (buildOptions.size() <= 1) {
            Toast.makeText(getApplicationContext(),
                    R.string.single_layout_information, Toast.LENGTH_SHORT)
                    .show();
            return false;
        } else {
            showOptionGrid();
            return true;
        }
    }

    /**
     * Only core product types open the color and style screen, with request code 49159; its result
     * sets the color and variant in onActivityResult.
     */
    public void pickCaseColorStyle() {
        if (ProductTypes.isCoreProductType(product.getId())) {
            Intent intent = new Intent(this, ActivityCaseColorStyle.class);
            intent.putExtra("PRODUCT_ID", product.getId());
            intent.putExtra("PRODUCT_VARIANT_SKU", productVariant.getSku());
            intent.putExtra("PRODUCT_COLOR", selectedColor);

            startActivityForResult(intent, 49159);
        } else {
            Toast.makeText(getApplicationContext(), R.string.feature_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    public void addMorePhotos() {
        startImageUpload(true);
    }

    /**
     * Populates the image layers of the current space with the chosen photos.
     * {@link #onPhotosPopulated()} is called when all layers are done or the
     * wait for them timed out.
     */
    public void populatePhotos() {
        // Fades the view out first; onPhotosPopulated runs on the UI thread once every image layer
        // reports back or the wait times out, or at once when no photo is chosen.
        customizeView.fadeOut();

        if (!chosenPhotos.isEmpty()) {
            load();

            // One count per image layer, released by layerCallback; with zero image layers the
            // wait returns at once.
            final CountDownLatch layersLoaded = new CountDownLatch(customizeView
                    .getSpace().getImageLayersCount());
            ProductTypes.startThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int layers = customizeView.getSpace()
                                .getImageLayersCount();
                        // The timeout is two seconds per image layer with a floor of 10: 3 layers
                        // wait up to 10 seconds, 8 layers up to 16.
                        layersLoaded.await(Math.max(2 * layers, 10), TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    cancel2();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onPhotosPopulated();
                        }
                    });
                }
            });

            // Counts down whether or not the layer load succeeded, so a failed layer does not hold
            // the wait until the timeout.
            CompletionCallback layerCallback = new CompletionCallback() {
                @Override
                public void onComplete(boolean result) {
                    cancel2();
                    if (result) {
                        customizeView.postInvalidate();
                    }
                    layersLoaded.countDown();
                }
            };

            // The index list has one entry per image layer count, so the i-th image layer receives
            // the chosen photo at the i-th shuffled index.
            int i = 0;
            List<Integer> layerIndexes = shuffledLayerIndexes();
            for (Layer layer : customizeView.getSpace().getLayers(
                    Layer.LayerType.IMAGE)) {
                load();
                layer.populateLayerWithImage(this,
                        chosenPhotos.get(layerIndexes.get(i++)),
                        customizeView.getGlobalScale(), layerCallback);
            }
        } else {
            onPhotosPopulated();
        }

    }

    /**
     * Shows the product options layout listing the build options of the
     * current product.
     */
    public void showOptionGrid() {
        // The adapter is rebuilt from buildOptions on each call, while the click listener is
        // attached only once; a click applies the option with auto arrange.
        GridView gridOptions = (GridView) findViewById(R.id.gridview_product_options);
        gridOptions.setAdapter(createOptionsAdapter(buildOptions));

        if (gridOptions.getOnItemClickListener() == null) {
            gridOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    final ProductBuildOption selected = (ProductBuildOption) parent
                            .getItemAtPosition(position);
                    applyBuildOption(selected, true);
                }
            });
        }

        ProductTypes.setVisibilityByFlag(true, productOptionsLayout);
    }

    /**
     * Returns true if the current page is not the last one.
     *
     * @return True if there is a next page.
     */
    protected boolean hasNextPage() {
        // Pages are zero-based, so the last page is totalPages - 1.
        return currentPage < totalPages - 1;
    }

    /**
     * Called on the UI thread after the redraw thread has loaded the layer previews.
     */
    protected abstract void onLayerPreviewsLoaded();

    /**
     * Called on the UI thread when populatePhotos ends, whether all layers loaded or the wait
     * timed out.
     */
    protected abstract void onPhotosPopulated();

    /**
     * Called by showCurrentPage after the new space is set on the view.
     */
    protected abstract void onPageShown();

    protected abstract int getLayoutResource();

    protected abstract CustomizeProductView.SwipeListener createLayerHandler();

    protected abstract CustomizeProductView.SingleTapListener createScaleHandler();

    protected abstract CustomizeProductView.DoubleTapListener createGestureHandler();

    protected abstract View.OnTouchListener createTouchListener();

    protected abstract String getScreenNameFormat();

    /**
     * Called from refreshDesign and from applyBuildOption after a rebuild, when the page count may
     * have changed.
     */
    protected abstract void setUpPageTitleSpinner();

    protected abstract BaseAdapter createOptionsAdapter(
            List<ProductBuildOption> buildOptions);

    /**
     * Applies the selected build option to the customized product. View update
     * is executed by the
     * {@link #setCustomizeProduct(CustomizeProduct, boolean)} method.
     *
     * @param buildOption       The build option to apply.
     * @param shouldAutoArrange Whether auto arrange is no longer blocked.
     */
    public void applyBuildOption(ProductBuildOption buildOption,
                                 boolean shouldAutoArrange) {
        // Pillow and bag products only swap the current page's space for the option's space; other
        // products get a new design, a new page count and a return to page 0.
        Space space;
        if (ProductTypes.isPillowOrBag(product.getId())) {
            CustomizeProduct temp = new CustomizeProduct(buildOption);
            space = temp.getSpaces().get(currentPage);
            customizeProduct.getSpaces().set(currentPage, space);
        } else {
            customizeProduct = new CustomizeProduct(buildOption);
            totalPages = customizeProduct.getSpaces().size();
            setUpPageTitleSpinner();

            if (cartItem == null) {
                ArrayList<String> titles = getIntent().getStringArrayListExtra(
                        "PRODUCT_BUILD_OPTION_NAMES");
                // Without option names in the intent, every page gets the first build option's
                // name: a 3-page product gets that name three times. The list is stored back into
                // the intent for later use.
                if (titles == null) {
                    String defaultTitle = buildOptions.get(0).getName();
                    titles = new ArrayList<String>(totalPages);
                    for (int i = 0; i < totalPages; ++i) {
                        titles.add(defaultTitle);
                    }
                }

                getIntent().putExtra("PRODUCT_BUILD_OPTION_NAMES", titles);
            }

            currentPage = 0;
        }

        // Hides the options panel before the design is redrawn through setCustomizeProduct.
        ProductTypes.setVisibilityByFlag(false, productOptionsLayout);

        setCustomizeProduct(customizeProduct, shouldAutoArrange);
    }

    /**
     * Saves the current drawing of the customize view as the preview image
     * and stores its URL. The callback tells whether the image was saved.
     *
     * @param callback The callback to notify on the UI thread, may be null.
     */
    protected void savePreviewImage(final CompletionCallback callback) {
        // The drawing cache is built on the UI thread and read and saved as a file on a background
        // thread; the callback runs on the UI thread with true only when a URL was stored.
        load();

        customizeView.invalidate();
        customizeView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        customizeView.buildDrawingCache();

        ProductTypes.startThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap customizeBitmap = customizeView.getDrawingCache();

                    // Cleared first so a failed save leaves null, and the callback then reports
                    // false.
                    previewImageUrl = null;
                    previewImageUrl = ImageFileUtils.saveLayoutImage(
                            SuperActivityCustomize.this, customizeBitmap,
                            product.getId());
                } catch (IOException e) {
                    e.printStackTrace();
                    DialogHelper.showMessageDialog(SuperActivityCustomize.this,
                            getString(R.string.complete_design));
                } finally {
                    // Runs in finally, so the callback fires on failure as well as on success.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cancel2();
                            if (callback != null) {
                                callback.onComplete(previewImageUrl != null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Checks every space in order; the first one that is not full shows a message and jumps to
     * that page, and saving happens only when all spaces are full.
     */
    public void completeDesign() {
        if (!designCompleting) {
            designCompleting = true;

            for (int i = 0; i < customizeProduct.getSpaces().size(); ++i) {
                if (!customizeProduct.getSpaces().get(i).isFull()) {
                    DialogHelper.showMessageDialog(this,
                            getString(R.string.complete_design));
                    // goToPage ignores the request when that page is already shown, so the message
                    // is the only feedback then.
                    goToPage(i);
                    designCompleting = false;
                    return;
                }
            }

            saveAndFinish();
        }
    }

    /**
     * Called once for each photo removed from the space because it was deselected.
     */
    protected abstract void onPhotoRemoved(GenericPhoto photo);

    /**
     * Receives photosChanged when a photo round ends, so it is true when any download in that
     * round failed.
     */
    protected abstract void setViewsEnabled(boolean enabled);

    /**
     * Called from setCustomizeProduct after a new design or build option is shown.
     */
    protected abstract void setViewsState(boolean enabled, boolean shouldAutoArrange);

    /**
     * Called on the UI thread for each finished download, with whether the photo was downloaded.
     */
    protected abstract void onPhotoSelected(GenericPhoto photo, boolean selected);

    /**
     * Saves the instance state for this activity.
     *
     * @param instanceState The bundle instance.
     */
    public void saveState(Bundle instanceState) {
        // Keys written here are read back by restoreState; both methods must change together.
        instanceState.putInt("CURRENT_PAGE", currentPage);
        instanceState.putInt("TOTAL_PAGES", totalPages);
        instanceState.putInt("SELECTED_COLOR", selectedColor);

        if (customizeProduct != null) {
            // Bitmaps are stripped before the design is put in the bundle, so only layout data is
            // parcelled.
            customizeProduct.stripBitmaps();
        }

        instanceState.putParcelable("CUSTOMIZE_PRODUCT", customizeProduct);
        instanceState.putParcelable("PRODUCT", product);
        instanceState.putString("PRODUCT_PREVIEW_IMAGE_URL", previewImageUrl);
        instanceState.putParcelable("PRODUCT_VARIANT", productVariant);

        instanceState.putBoolean("IS_PRODUCT_DATA_INITIALIZED",
                productDataInitialized);
        instanceState.putBoolean("IS_SPINNER_PRODUCT_PAGE_TITLES_VISIBLE",
                getPageTitleSpinner().isShown());
        instanceState.putBoolean("IS_TOOLTIP_BALLOON_STARTED",
                tooltipStarted);
        instanceState.putBoolean("IS_TOOLTIP_BALLOON_FINISHED",
                tooltipFinished);
        instanceState.putBoolean("IS_TOOLTIP_BALLOON_FINISHED",
                tooltipFinished);
        instanceState.putBoolean("IS_BLOCK_AUTO_ARRANGE", blockAutoArrange);
    }

    /**
     * Restores the instance state of this activity.
     *
     * @param instanceState The bundle instance.
     */
    public void restoreState(Bundle instanceState) {
        // Counterpart of saveState; the spinner visibility is applied directly, so the spinner
        // must already be found in onCreate.
        currentPage = instanceState.getInt("CURRENT_PAGE");
        totalPages = instanceState.getInt("TOTAL_PAGES");
        selectedColor = instanceState.getInt("SELECTED_COLOR");
        customizeProduct = instanceState.getParcelable("CUSTOMIZE_PRODUCT");

        product = instanceState.getParcelable("PRODUCT");
        previewImageUrl = instanceState
                .getString("PRODUCT_PREVIEW_IMAGE_URL");
        productVariant = instanceState.getParcelable("PRODUCT_VARIANT");

        productDataInitialized = instanceState.getBoolean("IS_PRODUCT_DATA_INITIALIZED");
        ProductTypes.setVisibilityByFlag(instanceState.getBoolean("IS_SPINNER_PRODUCT_PAGE_TITLES_VISIBLE"), getPageTitleSpinner());
        tooltipStarted = instanceState.getBoolean("IS_TOOLTIP_BALLOON_STARTED");
        tooltipFinished = instanceState.getBoolean("IS_TOOLTIP_BALLOON_FINISHED");
        blockAutoArrange = instanceState.getBoolean("IS_BLOCK_AUTO_ARRANGE");
    }

    /**
     * Shows the double tap tooltip 35 percent down the screen and hides it after the configured
     * number of seconds. A finished tooltip or a duration of 0 keeps it hidden; a negative
     * duration shows it without scheduling a hide.
     */
    protected void showTooltip(boolean animate) {
        if (tooltipLayout != null) {
            int duration = getPioConfig().getDoubleTapBalloonVisibilityTime();
            if (tooltipFinished || duration == 0) {
                tooltipLayout.setVisibility(View.GONE);
                return;
            }


            RelativeLayout.LayoutParams tempParam = (RelativeLayout.LayoutParams) tooltipLayout.getLayoutParams();
            // Example: on a 1920 pixel tall screen the top margin is 672 pixels.
            tempParam.topMargin = (int) (0.35 * (float) ProductTypes.getScreenHeight(this));

            // Animated calls fade it in and mark it started; other calls only restore the
            // visibility from tooltipStarted, as on resume.
            if (animate) {
                ProductTypes.fadeInView(this, tooltipLayout);
                tooltipStarted = true;
            } else {
                ProductTypes.setVisibilityByFlag(tooltipStarted, tooltipLayout);
            }

            // Any earlier hide task is removed first, so only one hide is pending at a time.
            if (duration > 0 && tooltipStarted) {
                if (tooltipHideTask != null) {
                    tooltipLayout.removeCallbacks(tooltipHideTask);
                }
                tooltipHideTask = new Runnable() {

                    @Override
                    public void run() {
                        // Locks on the layout, as onStop does when it removes the task.
                        synchronized (tooltipLayout) {
                            ProductTypes.fadeOutView(SuperActivityCustomize.this, tooltipLayout);
                            tooltipFinished = true;
                            tooltipHideTask = null;
                        }
                    }
                };
                // The duration is in seconds: 5 gives a 5000 ms delay.
                tooltipLayout.postDelayed(tooltipHideTask, duration * 1000);
            }
        }
    }

    /**
     * Sets up the views, the photo loader and the cart item that is being
     * modified, if any.
     *
     * @param instanceState The activity instance state.
     */
    @SuppressLint({"HandlerLeak", "UseSparseArrays"})
    @Override
    public void onCreate(Bundle instanceState) {
        // The subclass layout must contain the root layout, spinner, options layout, tooltip and
        // customize view looked up below.
        super.onCreate(instanceState);
        setContentView(getLayoutResource());

        photoCacheDir = getExternalFilesDir(Constants.Directories.PHOTOS);

        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        pageTitleSpinner = (Spinner) findViewById(R.id.spinner_product_page_titles);
        productOptionsLayout = findViewById(R.id.layout_product_options);
        tooltipLayout = (RelativeLayout) findViewById(R.id.layout_tooltip_balloon);
        customizeView = (CustomizeProductView) findViewById(R.id.customize_product_view);

        setupViewListener();

        bundlePhotos = new ArrayList<GenericPhoto>();
        chosenPhotos = new ArrayList<GenericPhoto>();
        currentPage = 0;

        // Downloaded photos are reported back through onPhotoResult, which updates pendingLoads
        // and ends the round.
        photoLoader = new PhotoDownloadQueue(this, photoCacheDir, getPioConfig()
                .getPhotoSources());
        photoLoader.setListener(new PhotoDownloadListener(this, this) {
            @Override
            public void onPhotoProgress(GenericPhoto photo, int progress) {
                // progress is not shown on this screen
            }

            @Override
            public void onPhotoFinished(GenericPhoto photo, boolean downloaded) {
                onPhotoResult(photo, downloaded);
            }
        });

        // -1 means a new design; otherwise the screen works on the result of clone() of the cart
        // entry and writes to the cart only in saveAndFinish.
        cartItemPosition = getIntent().getIntExtra("CART_ITEM_POSITION", -1);
        cartItem = cartItemPosition == -1 ? null : (CartItem) getShoppingCart().getItems().get(cartItemPosition).clone();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (photoLoader != null) {
            photoLoader.cancel();
            // Releases the latch so a redraw thread waiting on it does not stay blocked after the
            // loader is cancelled.
            if (loadLatch != null) {
                loadLatch.countDown();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new PHOTOS and other extras.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling the batch calls its onCancel, which finishes the activity.
        if (apiBatch != null) {
            apiBatch.cancel();
        }
    }

    @Override
    public void onPostCreate(Bundle instanceState) {
        super.onPostCreate(instanceState);

        // Without saved state, the state put into the intent's INSTANCE_STATE extra is used and
        // then removed, so it is applied only once.
        if (instanceState == null) {
            instanceState = getIntent().getBundleExtra("INSTANCE_STATE");
            getIntent().removeExtra("INSTANCE_STATE");
        }

        if (instanceState != null) {
            restoreState(instanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores tooltip visibility without animation.
        showTooltip(false);

        Bundle b = getIntent().getBundleExtra("PHOTOS");
        // For an edited cart item with no PHOTOS extra, the bundle is rebuilt from the item's
        // parallel name and JSON lists; entries whose JSON fails to parse are skipped. It is
        // stored in the intent so later resumes reuse it.
        if (b == null && cartItem != null) {
            b = new Bundle();
            for (int i = 0; i < cartItem.getSelectedPhotosNames().size(); i++) {
                try {
                    b.putParcelable(cartItem.getSelectedPhotosNames().get(i), new GenericPhoto(new JSONObject(cartItem.getSelectedPhotosJson().get(i))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            getIntent().putExtra("PHOTOS", b);
        }
        // The list is rebuilt from scratch on each resume, so deselected photos drop out before
        // syncPhotos compares it with chosenPhotos.
        bundlePhotos.clear();
        if (b != null) {
            for (String key : b.keySet()) {
                bundlePhotos.add((GenericPhoto) b.getParcelable(key));
            }
        }
        // Sorted by photo index in ascending order; the subtraction works as long as the indexes
        // do not overflow int.
        Collections.sort(bundlePhotos, new Comparator<GenericPhoto>() {
            @Override
            public int compare(GenericPhoto lhs, GenericPhoto rhs) {
                return lhs.getIndexOfPhoto() - rhs.getIndexOfPhoto();
            }
        });

        // Runs on every resume, so data is fetched again each time the screen returns to the
        // front.
        loadData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is written before the parent call, so it is in the bundle when the parent saves
        // it.
        saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Removes the pending hide so it does not run while the activity is stopped; showTooltip
        // schedules a new one on the next resume.
        if (tooltipLayout != null && tooltipHideTask != null) {
            synchronized (tooltipLayout) {
                tooltipLayout.removeCallbacks(tooltipHideTask);
            }
        }
    }

    /**
     * Handles onClick property of the add more photos (add another photo)
     * button in the UI.
     *
     * @param button The add more photos button that is clicked.
     */
    public void onClickAddMorePhotos(View button) {
        // Logs the tap as an analytics event before opening the photo upload screen.
        Analytics.sendEvent(this, new AnalyticsEvent("Customization Screen Buttons",
                "Customize Screen - Add More Photos",
                "Customize Screen - Add More Photos", 0L));
        addMorePhotos();
    }

    /**
     * Handles onClick property of the back button in the UI.
     *
     * @param button The back button that is clicked.
     */
    public void onClickBack(View button) {
        onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 49159 is the color and style screen: auto arrange is blocked even when it is
        // cancelled, and on success the color and, if given, the variant found by SKU replace the
        // current ones.
        if (requestCode == 49159) {
            blockAutoArrange = true;
            if (resultCode == RESULT_OK) {
                selectedColor = data.getIntExtra(
                        "PRODUCT_COLOR", -2);
                if (StringUtils.isNotBlank(
                        data.getStringExtra("PRODUCT_VARIANT_SKU"))) {
                    // productVariants is filled by the new design's and the cart item's fetch.
                    productVariant = ProductVariant.findBySku(productVariants,
                            data.getStringExtra("PRODUCT_VARIANT_SKU"));
                    // The SKU is also stored in the intent, so later screens and fetches use the
                    // chosen variant.
                    getIntent().putExtra("PRODUCT_VARIANT_SKU", data.getStringExtra("PRODUCT_VARIANT_SKU"));
                }
            }
        } else if (requestCode == 49153) {
            // Request 49153 covers the upload and 3D preview screens: a successful result is
            // passed on and this screen closes.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else {
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps to the previous page first and asks to leave only from page 0.
        if (currentPage != 0) {
            goToPreviousPage();
        } else {
            confirmLeave();
        }
    }
}
