/*
 * Shows one product at a time in a pager over supportedProducts, with the selected product's name,
 * prices, description and shipping estimate below it. onResume starts ProductDetailsV2Loader on a
 * background thread while dataFetched is false. The loader and ProductDetailsV2PageListener are
 * both built with this activity. setUpPager, showProduct, showProductInfo and onShipPriceEstimate
 * are package-private and are not called by this class's own methods. showProductInfo sets product
 * and clears productVariants, and a variants response is kept only for the product still shown, so
 * Create it works only after that response arrives.
 */
package print.io;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import print.io.beans.Product;
import print.io.beans.ProductInfo;
import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductVariantsResponse;
import print.io.beans.response.ShipPriceEstimateResponse;
import print.io.network.RestClient;

import unnamed.Analytics;
import unnamed.ApiBatch;
import unnamed.ApiRequests;
import unnamed.BitmapRequestQueue;
import unnamed.DialogHelper;
import unnamed.EmailDialog;
import unnamed.InformationDialog;
import unnamed.PrefixedLogger;
import unnamed.ProductImagePagerAdapter;
import unnamed.ProductTypes;
import unnamed.RetryingRequest;
import unnamed.ValueHolder;

/**
 * Product details, version 2: a pager over all supported products, starting on the one in the
 * PRODUCT_ID extra (or the first). Below the pager the selected product's name, prices,
 * description and shipping estimate are shown; "Create it" leads on as on the V_1 screen.
 */
public class ActivityProductDetailsV2 extends ActivitySideMenu {

    static final PrefixedLogger logger = new PrefixedLogger(ActivityProductDetailsV2.class);

    /**
     * Products the pager shows; page i is supportedProducts.get(i), which showProduct relies on
     * when it maps a product to a page.
     */
    List<Product> supportedProducts;

    /**
     * Reset by onNewIntent and clearProducts so that the next onResume runs the loader again.
     */
    boolean dataFetched;

    /**
     * Cancelled in onPause whenever it is set.
     */
    ApiBatch backgroundTask;

    View hintView;

    View labelFrame;

    TextView labelView;

    private ViewPager productsPager;

    private ProductImagePagerAdapter pagerAdapter;

    private ProductDetailsV2Loader loader;

    private ProductDetailsV2PageListener pageListener;

    /** The product on the selected page, and its variants once they have come. */
    private Product product;

    /**
     * Null until the variants response for the current product arrives; onClickCreateIt waits for
     * it, and openProductEditor reads the first variant.
     */
    private List<ProductVariant> productVariants;

    /**
     * Sets the pager up over supportedProducts, once the list is fetched.
     */
    void setUpPager() {
        // The old adapter's bitmaps are recycled before a new adapter replaces it, so a refetch
        // does not keep both sets in memory.
        if (pagerAdapter != null) {
            pagerAdapter.recycleBitmap();
        }
        pagerAdapter = new ProductImagePagerAdapter(this, supportedProducts, new BitmapRequestQueue(this),
                getPioConfig().getScreenProductImageUrl());
        productsPager.setAdapter(pagerAdapter);
        productsPager.setOnPageChangeListener(pageListener);
    }

    /**
     * Selects the page of the product.
     */
    void showProduct(Product product) {
        // Finds the page with Product's equals over supportedProducts; a product missing from the
        // list gives index -1.
        productsPager.setCurrentItem(supportedProducts.indexOf(product), false);
    }

    /**
     * Shows the product of the selected page and fetches its variants and shipping estimate
     * (usually prefetched by the pager adapter).
     */
    void showProductInfo(Product product) {
        // Set before the requests below so that their callbacks can tell whether this product is
        // still the one shown.
        this.product = product;
        // Cleared so Create it is ignored until this product's own variants arrive.
        productVariants = null;
        ((TextView) findViewById(R.id.textview_product_name)).setText(product.getName());

        // A coming-soon product gets its label and hint over the image once the page is shown.
        labelView.setText(product.isComingSoon() ? getString(R.string.coming_soon) : "");
        // The label and hint start hidden; the posted ComingSoonLabelRunnable runs later on the UI
        // thread, after this method returns.
        ProductTypes.setVisibilityByFlag(false, hintView, labelFrame);
        hintView.post(new ComingSoonLabelRunnable(pageListener));

        StringBuilder description = new StringBuilder();
        for (ProductInfo contentItem : product.getInfo()) {
            if ("Text".equalsIgnoreCase(contentItem.getContentType())) {
                // Only Text items count, each adding its first content string; two Text items "A"
                // and "B" give "A\nB", with no leading newline.
                description.append(description.length() == 0 ? "" : "\n").append(contentItem.getContent()[0]);
            }
        }
        ((TextView) findViewById(R.id.textview_description)).setText(description);

        TextView retailPrice = (TextView) findViewById(R.id.textview_retail_price);
        // The retail price shows, struck through, only when the product has one.
        if (product.getRetailPrice() == null) {
            ProductTypes.setVisibilityByFlag(false, retailPrice);
        } else {
            retailPrice.setText(getString(R.string.retail_price, product.getRetailPrice().getFormattedPrice()));
            retailPrice.setPaintFlags(retailPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            ProductTypes.setVisibilityByFlag(true, retailPrice);
        }
        ((TextView) findViewById(R.id.textview_price_starting_at)).setText(getString(R.string.starting_at_,
                product.getPriceInfo().getFormattedPrice()));
        ProductTypes.setVisibilityByFlag(!getPioConfig().isPriceTitleHidden(), findViewById(R.id.linearlayout_price_holder));

        // The shipping fields are blanked so the previous product's estimate does not show while
        // this one loads.
        ProductTypes.setTextAll("", (TextView) findViewById(R.id.textview_shipping_info_arrival_text_fill),
                (TextView) findViewById(R.id.textview_shipping_info_price_text_fill));
        ApiRequests.getProductVariants(product.getId(), this, new RetryingRequest<ProductVariantsResponse>() {

            // The variants are kept only while the product they were asked for is still shown.
            @Override
            public void onResponse(ProductVariantsResponse data) {
                // An empty variant list is also ignored, which leaves productVariants null and
                // Create it inactive.
                if (product != ActivityProductDetailsV2.this.product || ProductTypes.isNullOrEmpty(data.getProductVariants())) {
                    return;
                }
                productVariants = data.getProductVariants();
                // Special products use price_each, variants that all share one price use price_,
                // and all others keep starting_at_.
                String price = product.getPriceInfo().getFormattedPrice();
                ((TextView) findViewById(R.id.textview_price_starting_at)).setText(ProductTypes.isSpecialProduct(product.getId())
                        ? getString(R.string.price_each, price) : ProductVariant.haveSamePrice(productVariants)
                        ? getString(R.string.price_, price) : getString(R.string.starting_at_, price));
            }
        });
        ApiRequests.getShipPriceEstimate(product.getId(), null, this, new ProductDetailsV2ShipEstimateCallback(loader, false));

        Analytics.sendScreenView(this, String.format("Product Details V2 - %s", product.getName()));
    }

    /**
     * Fills the shipping section: estimated days plus the arrival text, and the lowest price.
     */
    void onShipPriceEstimate(ShipPriceEstimateResponse shipPriceEstimate) {
        ((TextView) findViewById(R.id.textview_shipping_info_arrival_text_fill)).setText(shipPriceEstimate.getEstShipDays()
                + " " + getString(R.string.shipping_info_arrival_text));
        // The price field stays blank when no minimum price is given, since showProductInfo
        // cleared it.
        if (shipPriceEstimate.getMinPrice() != null) {
            ((TextView) findViewById(R.id.textview_shipping_info_price_text_fill))
                    .setText(shipPriceEstimate.getMinPrice().getFormattedPrice());
        }
    }

    /**
     * Same choice as on the V_1 screen: extended types go to photo selection (the photo-info
     * products and the magnets after their info dialog, coasters after their type is known), known
     * types to the options, others are not supported.
     */
    private void openProductEditor() {
        // The holder lets the dialog listeners built below reach the intent made here.
        final ValueHolder<Intent> holder = new ValueHolder<Intent>();
        final int productId = product.getId();

        // Extended types read productVariants.get(0), which relies on onClickCreateIt having
        // checked that the variants arrived and on the response having been non-empty.
        if (ProductTypes.isExtendedProductType(productId)) {
            holder.value = new Intent();
            holder.value.putExtra("PRODUCT_ID", productId);
            holder.value.putExtra("PRODUCT_VARIANT_SKU", productVariants.get(0).getSku());
            boolean photoInfo = productId == Constants.ProductIds.PHOTO_INFO_PRODUCT
                    || productId == Constants.ProductIds.SECOND_PHOTO_INFO_PRODUCT;
            // The info dialog is skipped when photo sources are disabled; a photo-info or magnets
            // product then falls through and opens the editor directly.
            if ((photoInfo || productId == Constants.ProductIds.MAGNETS_PRODUCT) && !getPioConfig().isPhotosourcesDisabled()) {
                // Only the photo-info products get a first line with the name and the maximum
                // number of images; magnets pass null.
                String infoText = photoInfo ? getString(R.string.number_photo_info, product.getName(),
                        productVariants.get(0).getMaxImages()) : null;
                String infoText2 = getString(photoInfo ? R.string.number_photo_info_pt2 : R.string.number_photo_magnets);
                DialogHelper.showTitledMessageDialog(this, infoText2, infoText, new InformationDialog.DismissListener() {

                    // The editor opens only when the dialog is closed through OK.
                    @Override
                    public void onDismissed(boolean fromBack) {
                        if (!fromBack) {
                            PIOActivity.startEditorActivity(ActivityProductDetailsV2.this, holder.value);
                        }
                    }
                });
                return;
            }
            int coastersType = getPioConfig().getCoastersType();
            // Coaster types 1 and 4 open the editor directly with that type; any other value goes
            // to the alert, whose listener receives the holder.
            if (ProductTypes.isCoasterProduct(productId) && coastersType != 1 && coastersType != 4) {
                DialogHelper.showAlertDialog(this, new ProductDetailsV2CoastersTypeListener(this, holder));
                return;
            }
            if (ProductTypes.isCoasterProduct(productId)) {
                holder.value.putExtra("PRODUCT_COASTERS_TYPE", coastersType);
            }
            PIOActivity.startEditorActivity(this, holder.value);
        } else if (ProductTypes.isKnownProductType(productId)) {
            // Known types go to ActivityCustomSteps with only PRODUCT_ID, without a SKU.
            holder.value = new Intent(this, ActivityCustomSteps.class);
            holder.value.putExtra("PRODUCT_ID", productId);
            PIOActivity.startOptionsActivity(this, holder.value);
        } else {
            Toast.makeText(getApplicationContext(), R.string.product_not_supported, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK under request code 49153 closes this screen with RESULT_OK too, the same
        // request code ActivityImageUpload uses to pass a completed order down the chain.
        if (requestCode == 49153 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    /**
     * Ignored until the product's variants are there; a coming-soon product asks for an email.
     */
    public void onClickCreateIt(View view) {
        if (product == null || productVariants == null) {
            return;
        }
        if (!product.isComingSoon()) {
            openProductEditor();
            return;
        }
        final EmailDialog emailDialog = new EmailDialog();
        // Captured now, so paging to another product while the dialog is open does not change
        // which product the mail is about.
        final Product comingSoon = product;
        emailDialog.setSendListener(new EmailDialog.SendListener() {

            // An invalid address keeps the dialog open.
            @Override
            public void onSend(String email) {
                if (ProductTypes.isValidEmail(email)) {
                    // The mail request runs on its own thread, and the dialog closes without
                    // waiting for it.
                    ProductTypes.startThread(RestClient.productReadyMail(email, comingSoon));
                    emailDialog.dismiss();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.not_valid_mail, Toast.LENGTH_SHORT).show();
                }
            }
        });
        emailDialog.show(getSupportFragmentManager(), ActivityProductDetailsV2.class.getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details_v2);
        productsPager = (ViewPager) findViewById(R.id.viewpager_products);
        // The pages are square images 80% of the screen width.
        productsPager.getLayoutParams().height = (int) (0.8f * ProductTypes.getScreenWidth(this));
        hintView = findViewById(R.id.textview_hint);
        labelFrame = findViewById(R.id.layout_label);
        labelView = (TextView) findViewById(R.id.textview_label);
        loader = new ProductDetailsV2Loader(this);
        pageListener = new ProductDetailsV2PageListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pagerAdapter != null) {
            pagerAdapter.recycleBitmap();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A new intent may name another PRODUCT_ID, so the products are fetched again on the next
        // onResume.
        dataFetched = false;
    }

    @Override
    protected void clearProducts() {
        super.clearProducts();
        // Clearing the products also makes the next onResume fetch them again.
        dataFetched = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending batched requests are cancelled whenever the screen leaves the foreground.
        if (backgroundTask != null) {
            backgroundTask.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!dataFetched) {
            // The loader runs off the main thread; if dataFetched is still false at the next
            // resume, it runs again.
            ProductTypes.startThread(loader);
        }
    }
}
