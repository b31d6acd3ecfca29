/*
 * Shows one product's details screen. On a worker thread it fetches the product list, the
 * product's variants and a shipping estimate as one batch. When the batch finishes with the
 * product and at least one variant, it fills in the name, shipping country, image pager with dot
 * indicators, prices, description, specifications and shipping info. The product comes from the
 * PRODUCT_ID int extra, and the screen closes without it. The request callbacks write into shared
 * fields that the batch's finish handler checks; dataLoaded stops later resumes from fetching
 * again until a new intent or clearProducts resets it. The create-it buttons open an editor chosen
 * by product type, or an email sign-up dialog for a coming-soon product.
 */
package print.io;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import print.io.beans.Product;
import print.io.beans.ProductImage;
import print.io.beans.ProductInfo;
import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductVariantsResponse;
import print.io.beans.response.ProductsResponse;
import print.io.beans.response.ShipPriceEstimateResponse;
import print.io.network.RestClient;
import print.io.piopublic.Screen;
import print.io.view.CustomScrollView;

import unnamed.ApiBatch;
import unnamed.ApiRequests;
import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.DialogHelper;
import unnamed.EmailDialog;
import unnamed.ImagePreviewDialog;
import unnamed.InformationDialog;
import unnamed.PrefixedLogger;
import unnamed.ProductDetailImagePagerAdapter;
import unnamed.RetryingRequest;
import unnamed.ValueHolder;
import unnamed.ProductTypes;

public class ActivityProductDetails extends ActivitySideMenu {

    static final PrefixedLogger logger = new PrefixedLogger(ActivityProductDetails.class);

    /**
     * Pulse loaded in onCreate and started on both create-it buttons about five seconds after the
     * product is shown.
     */
    private Animation pulseAnimation;

    /**
     * Set by the products request callback to the entry matching PRODUCT_ID. It stays null if no
     * entry matches, and the batch finish handler then shows an error instead of the screen.
     */
    Product product;

    /**
     * The batch in flight. loadData cancels any previous one before building a new one, and
     * onPause cancels it.
     */
    ApiBatch batchRequest;

    /**
     * Written by the variants request. The screen is only shown when this is non-empty, and the
     * editor intents use its first element.
     */
    List<ProductVariant> productVariants;

    /**
     * Written by the shipping estimate request and read by showShippingInfo.
     */
    ShipPriceEstimateResponse shipPriceEstimate;

    /**
     * Each view exists twice: once in the in-page create-it container and once in the sticky
     * container. Every update is applied to both.
     */
    private View createItButton, stickyCreateItButton;

    private View createItContainer, createItStickyContainer;

    private TextView priceStartingAt, stickyPriceStartingAt;

    private TextView retailPrice, stickyRetailPrice;

    private LinearLayout indicatorContainer;

    /**
     * True once a batch has produced a product and variants. onNewIntent and clearProducts reset
     * it so the next onResume fetches again.
     */
    boolean dataLoaded;

    private ViewPager productImagesPager;

    private CustomScrollView scrollView;

    /**
     * Rebuilt by setUpImagePager. The preview dialog gets this same list, so preview indexes match
     * pager positions.
     */
    private List<String> appDetailImageUrls;

    /**
     * Ensures the scroll analytics event is sent at most once per activity instance. It is never
     * reset.
     */
    private boolean hasReportedScroll;

    private LinearLayout countryDropDownLayout;

    private TextView countryDropDownText;

    /**
     * Called from every onResume. It returns at once if data is already shown; otherwise the whole
     * setup and the network calls run off the UI thread.
     */
    private void loadData() {
        if (dataLoaded) {
            return;
        }

        ProductTypes.startThread(new Runnable() {

            public void run() {
                load();
                // Drops any batch left from an earlier load before a new one replaces it.
                if (batchRequest != null) {
                    batchRequest.cancel();
                }
                loadRemoteConfig();

                // Make sure product id is provided.
                final int productId = getIntent().getIntExtra("PRODUCT_ID", -1);
                // -1 is the default returned when the extra is absent, so a missing PRODUCT_ID
                // closes the screen before any request is made.
                if (productId == -1) {
                    logger.warn("Product ID must be defined for this activity.");
                    finish(); // Finish the activity.
                    return;
                }

                batchRequest = new ApiBatch(ActivityProductDetails.this) {

                    // Runs after every request in the batch has reported. The screen needs both
                    // the product and at least one variant. A missing shipping estimate is not
                    // checked here, though showShippingInfo reads it.
                    @Override
                    public void onFinish() {
                        if (product != null && !ProductTypes.isNullOrEmpty(productVariants)) {
                            logger.info("Data fetched successfully.");

                            dataLoaded = true;
                            showProduct();
                        } else {
                            DialogHelper.showApiErrorDialog(ActivityProductDetails.this);
                            logger.warn("Something was not fetched by batch API call.");
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling the batch, as onPause does, closes the screen.
                        finish();
                    }
                };

                // The three requests all join the same batch and only store their results.
                // Deciding whether the screen can be shown is left to onFinish, which sees all
                // three fields together.
                ApiRequests.getAllProducts(batchRequest, ActivityProductDetails.this,
                        new RetryingRequest<ProductsResponse>() {

                    @Override
                    public void onResponse(ProductsResponse data) {
                        product = Product.findById(data.getProducts(), productId);
                    }

                });

                ApiRequests.getProductVariants(productId, batchRequest, ActivityProductDetails.this,
                        new RetryingRequest<ProductVariantsResponse>() {

                            @Override
                            public void onResponse(ProductVariantsResponse data) {
                                productVariants = data.getProductVariants();
                            }

                        });

                ApiRequests.getShipPriceEstimate(productId, batchRequest,
                        ActivityProductDetails.this, new RetryingRequest<ShipPriceEstimateResponse>() {

                            @Override
                            public void onResponse(ShipPriceEstimateResponse data) {
                                shipPriceEstimate = data;
                            }

                        });

                // The batch runs only after all three requests are queued, so onFinish cannot fire
                // before every request has been registered.
                batchRequest.start();
                cancel2();
            }
        });
    }

    /**
     * Must run after product is set. It rebuilds the image list, the indicator dots and the pager
     * adapter each time, so calling it again does not leave stale dots.
     */
    private void setUpImagePager() {
        indicatorContainer.removeAllViews();
        appDetailImageUrls = new ArrayList<String>(5);
        for (ProductImage image : product.getProductImage()) {
            for (String type : image.getTypes()) {
                // The type match ignores case. An image listing "AppDetails" twice is added twice.
                if ("AppDetails".equalsIgnoreCase(type)) {
                    appDetailImageUrls.add(image.getUrl());
                }
            }
        }

        // Dots are only drawn when there is more than one image. With zero or one image the
        // container stays empty, and the page listener's loop does nothing.
        if (appDetailImageUrls.size() > 1) {
            for (int i = 0; i < appDetailImageUrls.size(); i++) {
                View indicatorItem = inflater.inflate(R.layout.item_indicator, indicatorContainer,
                        false);
                ImageView indicatorImageView = (ImageView) indicatorItem.findViewById(R.id.imageview_indicator);
                // Dot i stands for page i. Only dot 0 starts selected, matching the pager's
                // initial page.
                indicatorImageView.setBackgroundResource(i != 0 ? R.drawable.icon_dot_indicator_default
                        : R.drawable.icon_dot_indicator_selected);
                indicatorContainer.addView(indicatorItem);
            }
        }

        OnClickListener pagerItemClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.sendEvent(ActivityProductDetails.this, new AnalyticsEvent(
                        "Product Details",
                        "Product Details - Show Image Preview",
                        "Product Details - Show Image Preview",
                        0L));

                // Start the image preview dialog.
                ImagePreviewDialog preview = new ImagePreviewDialog(appDetailImageUrls,
                        productImagesPager.getCurrentItem());
                // Picking an image in the preview moves the pager there, which triggers
                // onPageSelected and updates the dots.
                preview.setImageSelectedListener(new ImagePreviewDialog.ImageSelectedListener() {

                    @Override
                    public void onImageSelected(int index) {
                        productImagesPager.setCurrentItem(index);
                    }
                });
                preview.show(getSupportFragmentManager(), ActivityProductDetails.this.getClass().getName());
            }
        };

        ProductDetailImagePagerAdapter pagerAdapter = new ProductDetailImagePagerAdapter(this, appDetailImageUrls,
                pagerItemClickListener);
        productImagesPager.setAdapter(pagerAdapter);
        productImagesPager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                Analytics.sendEvent(ActivityProductDetails.this, new AnalyticsEvent(
                        "Product Details",
                        "Product Details - Swipe Image",
                        "Product Details - Swipe Image",
                        0L));
                // Repaints every dot so only the dot at the selected position shows as selected.
                // For example, with three images and position 2, dots 0 and 1 become default and
                // dot 2 becomes selected.
                for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
                    ImageView indicatorImageView = (ImageView) indicatorContainer.getChildAt(i)
                            .findViewById(R.id.imageview_indicator);
                    indicatorImageView.setBackgroundResource(i != position ? R.drawable.icon_dot_indicator_default
                            : R.drawable.icon_dot_indicator_selected);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Does nothing when the config hides the price title. Otherwise it makes the price holders
     * visible and fills both the in-page and the sticky price texts.
     */
    private void showPrices() {
        if (!getPioConfig().isPriceTitleHidden()) {
            ProductTypes.setVisibilityByFlag(true, createItContainer
                    .findViewById(R.id.linearlayout_price_holder), createItStickyContainer
                    .findViewById(R.id.linearlayout_price_holder));
            // Picks the label format: price_each for special products, price_ when all variants
            // share one price, otherwise starting_at_. The product's formatted price fills each
            // format.
            String priceStartingAtString = getString(ProductTypes.isSpecialProduct(product.getId()) ? // Is the product 'SPECIAL'
                    R.string.price_each : ProductVariant.haveSamePrice(productVariants) ? R.string.price_
                    : R.string.starting_at_, product.getPriceInfo().getFormattedPrice());
            priceStartingAt.setText(priceStartingAtString);
            stickyPriceStartingAt.setText(priceStartingAtString);
            // Without a retail price both retail texts are hidden. Otherwise both are filled and
            // struck through.
            if (product.getRetailPrice() == null) {
                ProductTypes.setVisibilityByFlag(false, retailPrice, stickyRetailPrice);
            } else {
                retailPrice.setText(getString(R.string.retail_price, product.getRetailPrice()
                        .getFormattedPrice()));
                // OR-ing the strike-through flag into the existing flags keeps any other paint
                // flags already set.
                retailPrice.setPaintFlags(retailPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                stickyRetailPrice.setText(getString(R.string.retail_price, product.getRetailPrice()
                        .getFormattedPrice()));
                stickyRetailPrice.setPaintFlags(stickyRetailPrice.getPaintFlags()
                        | Paint.STRIKE_THRU_TEXT_FLAG);
                ProductTypes.setVisibilityByFlag(true, retailPrice, stickyRetailPrice);
            }
        }

    }

    /**
     * Builds the description block and the specifications list from
     * product.getInfo(). Both containers are cleared first, so a reload does not duplicate rows.
     */
    private void showProductDetails() {

        LinearLayout container = (LinearLayout) findViewById(R.id.container_product_details);

        container.removeAllViews();

        // Specifications container
        LinearLayout specContainer = (LinearLayout) findViewById(R.id.item_details)
                .findViewById(R.id.layout_list_items);

        specContainer.removeAllViews();

        View descriptionView = inflater.inflate(R.layout.item_product_details_description, container,
                false);

        LinearLayout contentContainer = (LinearLayout) descriptionView
                .findViewById(R.id.layout_content_items);

        TextView descriptionTitle = (TextView) descriptionView
                .findViewById(R.id.textview_content_name);

        descriptionTitle.setTextColor(getResources().getColor(R.color.product_details_header_1));

        descriptionTitle.setText(getString(R.string.description));

        // The count of Text entries lets the loop below find the last one. If there are none, the
        // description block is still added with only its title.
        int totalDescriptions = ProductInfo.countWhereContentType(product.getInfo(),
                "Text");
        int descIndex = 0;

        for (ProductInfo contentItem : product.getInfo()) {

            if ("Text".equalsIgnoreCase(contentItem.getContentType())) {

                View textItem = inflater.inflate(R.layout.item_product_details_introduction,
                        contentContainer, false);

                String content;

                // Only for last item exclude the new line.
                if ((totalDescriptions - 1) == descIndex) {
                    // Only the first string of a Text entry's content array is shown. For three
                    // Text entries, indexes 0 and 1 get a trailing newline and index 2 does not.
                    content = (contentItem.getContent()[0]);
                } else {
                    content = (contentItem.getContent()[0]) + '\n';
                }

                TextView introductionTextView = (TextView) textItem
                        .findViewById(R.id.textview_introduction);
                introductionTextView.setText(content);

                contentContainer.addView(textItem);

                descIndex++;
            }

        }

        container.addView(descriptionView);

        // Each string of every List entry becomes its own specification row. The entry's key is
        // shown on each row only when it is non-null.
        for (ProductInfo contentItem : product.getInfo()) {
            if ("List".equalsIgnoreCase(contentItem.getContentType())) {
                for (String content : contentItem.getContent()) {
                    View textItem = inflater.inflate(R.layout.item_product_details_text,
                            specContainer, false);
                    if (contentItem.getKey() != null) {
                        ((TextView) textItem.findViewById(R.id.textview_details_key))
                                .setText(contentItem.getKey());
                    }
                    ((TextView) textItem.findViewById(R.id.textview_details_content))
                            .setText(content);
                    specContainer.addView(textItem);
                }
            }
        }

    }

    /**
     * Shows the estimated shipping days followed by the arrival text. The minimum price text is
     * only filled when the estimate carries one, otherwise it keeps its layout default.
     */
    private void showShippingInfo() {
        View shippingInfoView = findViewById(R.id.item_shipping_info);
        String estShipmentDaysText = shipPriceEstimate.getEstShipDays() + " "
                + getResources().getString(R.string.shipping_info_arrival_text);
        ((TextView) shippingInfoView.findViewById(R.id.textview_shipping_info_arrival_text_fill))
                .setText(estShipmentDaysText);
        if (shipPriceEstimate.getMinPrice() != null) {
            ((TextView) shippingInfoView.findViewById(R.id.textview_shipping_info_price_text_fill))
                    .setText(shipPriceEstimate.getMinPrice().getFormattedPrice());
        }
    }

    /**
     * Sleeps five seconds on a worker thread, then starts the animations on the UI thread. Each
     * call to showProduct schedules one more pulse.
     */
    private void pulseCreateItButtonsLater() {
        ProductTypes.startThread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Skips the pulse if the activity is no longer resumed when the delay
                        // ends.
                        if (isActivityResumed()) {
                            createItButton.startAnimation(pulseAnimation);
                            stickyCreateItButton.startAnimation(pulseAnimation);
                        }
                    }
                });
            }
        });
    }

    /**
     * Does nothing when no country is set. Called from onCreate and again from showProduct, so the
     * text reflects the current country.
     */
    private void showShippingCountry() {
        if (getCountry() != null) {

            countryDropDownText.setText(new StringBuilder()
                    .append(getResources().getString(R.string.shipping_to_drop_down))
                    .append(" ")
                    .append(getCountry().getName().toUpperCase(Locale.getDefault())).toString());

            // A resource id of 0 leaves the end drawable empty, so the arrow only appears when the
            // config lets the user change the country.
            int countryDropDownResId = getPioConfig().isChangeableCountry() ? R.drawable.icon_spinner_arrow_down
                    : 0;
            countryDropDownText.setCompoundDrawablesWithIntrinsicBounds(0, 0, countryDropDownResId,
                    0);
        }

    }

    private void openProductEditor() {
        // The holder is final so the dialog listeners below can read the Intent, while its value
        // can still be assigned later in this method.
        final ValueHolder<Intent> holder = new ValueHolder<Intent>();
        final int productId = product.getId();

        if (ProductTypes.isExtendedProductType(productId)) {
            holder.value = new Intent();
            holder.value.putExtra("PRODUCT_ID", productId);
            // Extended types go straight to the editor, carrying the product id and the SKU of the
            // first variant.
            holder.value.putExtra("PRODUCT_VARIANT_SKU", productVariants.get(0)
                    .getSku());

            if (productId == Constants.ProductIds.DIRECT_EDITOR_PRODUCT) {
                PIOActivity.startEditorActivity(this, holder.value);
            } else if (productId == Constants.ProductIds.PHOTO_INFO_PRODUCT
                    || productId == Constants.ProductIds.SECOND_PHOTO_INFO_PRODUCT
                    || productId == Constants.ProductIds.MAGNETS_PRODUCT) {
                // Unless photo sources are disabled in the config, the info dialog is shown first
                // and the editor opens only from its dismiss callback.
                boolean isPhotoSourcesDialogShown = !getPioConfig().isPhotosourcesDisabled();
                if (isPhotoSourcesDialogShown) {
                    String infoText = null;
                    String infoText2 = null;

                    if (productId == Constants.ProductIds.PHOTO_INFO_PRODUCT
                            || productId == Constants.ProductIds.SECOND_PHOTO_INFO_PRODUCT) {
                        infoText = getString(R.string.number_photo_info, product.getName(),
                                productVariants.get(0).getMaxImages());
                        infoText2 = getString(R.string.number_photo_info_pt2);
                    } else if (productId == Constants.ProductIds.MAGNETS_PRODUCT) {
                        infoText2 = getString(R.string.number_photo_magnets);
                    }

                    // For magnets, infoText stays null and only the magnets text is passed. The
                    // photo-info products pass both texts, the first including the product name
                    // and the first variant's maximum image count.
                    DialogHelper.showTitledMessageDialog(this, infoText2, infoText,
                            new InformationDialog.DismissListener() {

                                @Override
                                public void onDismissed(boolean confirmed) {
                                    // The editor starts only when the dialog reports confirmed as
                                    // false.
                                    if (!confirmed) {
                                        PIOActivity.startEditorActivity(ActivityProductDetails.this, holder.value);
                                    }
                                }
                            });
                } else {
                    PIOActivity.startEditorActivity(this, holder.value);
                }
            } else if (ProductTypes.isCoasterProduct(productId)) {
                int coastersType = getPioConfig().getCoastersType();
                // Coaster types 1 and 4 are passed straight to the editor. Any other configured
                // value makes the user pick one of them.
                if (coastersType == 1
                        || coastersType == 4) {
                    holder.value.putExtra("PRODUCT_COASTERS_TYPE", coastersType);
                    PIOActivity.startEditorActivity(ActivityProductDetails.this, holder.value);
                } else {
                    // Open the alert dialog to select coaster type
                    DialogHelper.showAlertDialog(this, new DialogHelper.CoastersTypeListener() {

                        @Override
                        public void onOptionSelected(int coastersType) {
                            holder.value.putExtra("PRODUCT_COASTERS_TYPE",
                                    coastersType);
                            PIOActivity.startEditorActivity(ActivityProductDetails.this, holder.value);
                        }
                    });
                }
            } else {
                PIOActivity.startEditorActivity(ActivityProductDetails.this, holder.value);
            }

            return;
        }

        // A type that is neither extended nor known leaves holder.value null, which leads to the
        // not-supported toast below.
        if (ProductTypes.isKnownProductType(productId)) {
            holder.value = new Intent(this, ActivityCustomSteps.class);
        }

        if (holder.value != null) {
            holder.value.putExtra("PRODUCT_ID", productId);
            PIOActivity.startOptionsActivity(ActivityProductDetails.this, holder.value);
        } else {
            Toast.makeText(getApplicationContext(), R.string.product_not_supported,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from the batch finish handler once product and variants are present. It fills every
     * section, schedules the button pulse and sends a screen view named after the product.
     */
    protected void showProduct() {

        ((TextView) findViewById(R.id.textview_product_name)).setText(product.getName());

        // Set country drop down
        showShippingCountry();

        // Show product images
        setUpImagePager();

        // Refresh header views.
        showPrices();

        // Show app details
        showProductDetails();

        // Show shipping information
        showShippingInfo();

        pulseCreateItButtonsLater();

        Analytics.sendScreenView(this,
                String.format("Product Details - %s", product.getName()));

    }

    /**
     * Resetting dataLoaded makes the next onResume fetch the product data again.
     */
    @Override
    protected void clearProducts() {
        super.clearProducts();
        dataLoaded = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When a screen started with request code 49153 returns OK, this screen passes OK to its
        // own caller and closes.
        if (requestCode == 49153 && resultCode == RESULT_OK) {

            setResult(RESULT_OK);
            finish();

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animations run in the opposite direction to those used when opening the cart.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    /**
     * Does nothing until the product has loaded. A coming-soon product shows an email dialog
     * instead of an editor.
     */
    public void onClickCreateIt(View view) {
        if (product != null) {
            if (!product.isComingSoon()) {
                openProductEditor();
            } else {
                final EmailDialog emailDialog = new EmailDialog();
                emailDialog.setSendListener(new EmailDialog.SendListener() {

                    @Override
                    public void onSend(String email) {
                        // A valid address is sent on a worker thread and the dialog closes. An
                        // invalid one shows a toast and leaves the dialog open for another try.
                        if(ProductTypes.isValidEmail(email)) {
                            ProductTypes.startThread(RestClient.productReadyMail(email, product));
                            emailDialog.dismiss();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.not_valid_mail, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                emailDialog.show(getSupportFragmentManager(), ActivityProductDetails.class.getName());
            }
        }
    }

    @Override
    public void onClickShoppingCart(View view) {
        Intent intent = new Intent(this, ActivityShoppingCart.class);
        // With CLEAR_TOP and SINGLE_TOP, a cart activity already in the task is brought forward
        // and the activities above it are removed, instead of stacking a new cart.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("REFERRAL", ActivityProductDetails.class.getName());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        productImagesPager = (ViewPager) findViewById(R.id.viewpager_product_images);

        int width = ProductTypes.getScreenWidth(this);
        // The pager is kept at a 7:5 width-to-height ratio of the screen width. For example, a
        // width of 1080 gives 1080 / 7 = 154.29, times 5 = 771.43, cast to a height of 771.
        LayoutParams layoutParams = new LayoutParams(width, (int) (5.0f * (width / 7.0f)));
        productImagesPager.setLayoutParams(layoutParams);

        indicatorContainer = (LinearLayout) findViewById(R.id.layout_images_dot_indicators);

        scrollView = (CustomScrollView) findViewById(R.id.scroll_view_info);

        createItContainer = findViewById(R.id.container_create_it);
        priceStartingAt = (TextView) createItContainer.findViewById(R.id.textview_price_starting_at);
        retailPrice = (TextView) createItContainer.findViewById(R.id.textview_retail_price);
        createItButton = createItContainer.findViewById(R.id.button_create_it);

        createItStickyContainer = findViewById(R.id.container_create_it_sticky);
        stickyCreateItButton = createItStickyContainer.findViewById(R.id.button_create_it);
        stickyPriceStartingAt = (TextView) createItStickyContainer.findViewById(R.id.textview_price_starting_at);
        stickyRetailPrice = (TextView) createItStickyContainer.findViewById(R.id.textview_retail_price);

        pulseAnimation = AnimationUtils.loadAnimation(this, R.anim.pulse_anim);
        countryDropDownLayout = (LinearLayout) findViewById(R.id.layout_country_drop_down);
        countryDropDownText = (TextView) findViewById(R.id.textview_country_drop_down);
        scrollView.setScrollViewChangedListener(new CustomScrollView.ScrollViewChangedListener() {

            // One Rect is kept by the listener and reused on every scroll callback.
            Rect rect = new Rect();

            public void onScrollViewChanged(final int l, final int t, final int ol, final int ot) {

                // The first scroll of any kind sends the scroll-down event, and later scrolls do
                // not send it again.
                if (!hasReportedScroll) {
                    hasReportedScroll = true;
                    Analytics.sendEvent(ActivityProductDetails.this,
                            new AnalyticsEvent(
                                    "Product Details",
                                    "Product Details - Scroll Down",
                                    "Product Details - Scroll Down",
                                    0L));
                }

                // Check if product image view is visible or not.
                scrollView.getHitRect(rect);
                // getLocalVisibleRect returns false when no part of the pager is visible. The
                // sticky create-it bar is shown exactly then and hidden again once the images
                // scroll back into view.
                boolean productImagesNotVisible = !productImagesPager.getLocalVisibleRect(rect);
                ProductTypes.setVisibilityByFlag(productImagesNotVisible, createItStickyContainer);
            }

        });

        // The country row is shown only when the config lists this screen among those with country
        // selection.
        boolean showCountryDropDown = ProductTypes.containsElement(getPioConfig()
                .getScreensWithCountrySelection(), Screen.PRODUCT_DETAILS);
        if (showCountryDropDown) {
            showShippingCountry();

            // Show the view
            countryDropDownLayout.setVisibility(View.VISIBLE);

            // Set horizontal separator
            findViewById(R.id.separator_1).setVisibility(View.VISIBLE);
        } else {
            countryDropDownLayout.setVisibility(View.GONE);
        }

        // The row accepts taps only when the config allows changing the country, which matches the
        // arrow shown by showShippingCountry.
        countryDropDownLayout.setClickable(getPioConfig().isChangeableCountry());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the pulse animations on both buttons when the activity is destroyed.
        ProductTypes.clearAnimations(createItButton, stickyCreateItButton);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The new intent may carry a different PRODUCT_ID, so the flag is cleared and the
        // following onResume reloads for it.
        dataLoaded = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the in-flight batch when the screen leaves the foreground. The batch's onCancel
        // then closes the activity.
        if (batchRequest != null) {
            batchRequest.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground tries to load. loadData returns early once the data is
        // shown.
        loadData();
    }

}
