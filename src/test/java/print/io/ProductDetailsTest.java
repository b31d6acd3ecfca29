/*
 * Drives the products list and the product details screens under Robolectric, and checks what they
 * show against the replacement's own JSON answers. open starts the SDK from the host, taps the
 * product in the list and builds whichever details activity that tap started. Tests therefore set
 * ScreenVersion.V_2 before calling open to get ActivityProductDetailsV2. Expected prices, shipping
 * figures and SKUs are fetched with the screen's own country, currency and language, so no value
 * is fixed in the test.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static print.io.example.StartExample.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import print.io.beans.Product;
import print.io.piopublic.ProductType;
import print.io.piopublic.ScreenVersion;

import unnamed.BitmapHolder;

/**
 * Product details, opened from the products list as a user would: V_1 for one product, V_2 as a
 * pager over all of them; "notify me" for a coming-soon product; "Create it" leading on.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest extends ScreenTestBase {

    /**
     * Staging ids; they are sent as the PRODUCT_ID extra and compared with Product.getId().
     */
    private static final int MUGS = ProductType.MUGS.getStagingId();
    private static final int COASTERS = ProductType.COASTERS.getStagingId();
    private static final int FRAMED_PRINTS = ProductType.FRAMED_PRINTS.getStagingId();
    private static final int STICKERS = ProductType.STICKERBOOKS.getStagingId();
    private static final int TOTE_BAGS = ProductType.TOTE_BAGS.getStagingId();
    private static final int MAGNETS = ProductType.METAL_MAGNETS.getStagingId();
    private static final int WALL_CALENDARS = ProductType.WALL_CALENDARS.getStagingId();

    @Test
    public void productFromTheListShowsImagesDescriptionPricesAndShipping() throws Exception {
        // The controller is kept so that the test can later pause, stop and save the screen's
        // state.
        ActivityController<? extends Activity> controller = open(MUGS);
        ActivityProductDetails details = (ActivityProductDetails) controller.get();
        waitFor(() -> "Mugs".equals(text(details, R.id.textview_product_name)));
        // The replacement's product JSON is the reference for the texts checked below.
        JSONObject mugs = product(MUGS);

        ViewPager images = (ViewPager) details.findViewById(R.id.viewpager_product_images);
        // Two product images, and one dot indicator for each.
        assertEquals(2, images.getAdapter().getCount());
        waitForImage(images);
        assertEquals(2, ((ViewGroup) details.findViewById(R.id.layout_images_dot_indicators)).getChildCount());
        // The first line of content of the first info section must appear in the details area.
        assertTrue(allText(details.findViewById(R.id.container_product_details)).contains(
                mugs.getJSONArray("info").getJSONObject(0).getJSONArray("content").getString(0)));
        assertTrue(allText(details.findViewById(R.id.item_details)).contains("Ceramic, dishwasher safe"));
        // Two sizes at two prices: the price is where they start.
        View createIt = details.findViewById(R.id.container_create_it);
        // Formats priceInfo's formattedPrice with starting_at_, exactly as the screen should show
        // it.
        assertEquals(host.getString(R.string.starting_at_, mugs.getJSONObject("priceInfo").getString("formattedPrice")),
                text(createIt, R.id.textview_price_starting_at));
        assertEquals(mugs.getJSONObject("retailPrice").getString("formattedPrice"), text(createIt, R.id.textview_retail_price));
        assertShipping(details, MUGS);

        // The zoomable gallery opens on the tapped image; paging in it pages the screen too.
        images.getChildAt(0).performClick();
        // Runs the posted work so the zoom dialog exists before it is looked up.
        idle();
        ViewPager gallery = (ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.viewpager_images);
        assertEquals(2, gallery.getAdapter().getCount());
        // Paging the dialog's pager to 1 must move the screen's own image pager to 1 as well.
        gallery.setCurrentItem(1);
        idle();
        assertEquals(1, images.getCurrentItem());

        // Brought back after the system ended the app, the screen shows the gallery again.
        Bundle state = new Bundle();
        // Pausing and stopping before saving follows the order the system uses; the saved bundle
        // is then handed to a new activity built from the same intent.
        controller.pause().stop().saveInstanceState(state);
        ActivityProductDetails restored = Robolectric.buildActivity(ActivityProductDetails.class, details.getIntent()).setup(state).get();
        idle();
        // The gallery fragment is found by the activity's class name as tag; its view holding both
        // images shows that it was rebuilt from the saved state.
        View restoredGallery = restored.getSupportFragmentManager().findFragmentByTag(ActivityProductDetails.class.getName()).getView();
        assertEquals(2, ((ViewPager) restoredGallery.findViewById(R.id.viewpager_images)).getAdapter().getCount());
    }

    @Test
    public void aNewIntentShowsItsOwnProduct() throws Exception {
        ActivityController<? extends Activity> controller = open(MUGS);
        ActivityProductDetails details = (ActivityProductDetails) controller.get();
        waitFor(() -> "Mugs".equals(text(details, R.id.textview_product_name)));

        // The new intent arrives between pause and resume, as the lifecycle delivers it; the same
        // activity object must switch to coasters.
        controller.pause().newIntent(new Intent(host, ActivityProductDetails.class).putExtra("PRODUCT_ID", COASTERS)).resume();
        waitFor(() -> "Coasters".equals(text(details, R.id.textview_product_name)));
        assertShipping(details, COASTERS);
    }

    @Test
    public void versionTwoPagesThroughAllProducts() throws Exception {
        PIO.getConfig().setScreenVersion(ScreenVersion.V_2);
        ActivityProductDetailsV2 details = (ActivityProductDetailsV2) open(MUGS).get();
        waitFor(() -> "Mugs".equals(text(details, R.id.textview_product_name)));
        ViewPager pager = (ViewPager) details.findViewById(R.id.viewpager_products);
        // One page for each supported product, and as many as the replacement's products array
        // holds.
        assertEquals(details.supportedProducts.size(), pager.getAdapter().getCount());
        assertEquals(replacement(details, "products").getJSONArray("products").length(), details.supportedProducts.size());
        // The pager opens on the product that was tapped in the list.
        assertEquals(MUGS, details.supportedProducts.get(pager.getCurrentItem()).getId());
        waitForImage(pager);

        JSONObject mugs = product(MUGS);
        // The price is loaded for each page, so the test waits for it instead of reading it at
        // once.
        waitFor(() -> text(details, R.id.textview_price_starting_at).equals(
                host.getString(R.string.starting_at_, mugs.getJSONObject("priceInfo").getString("formattedPrice"))));
        assertEquals(mugs.getJSONObject("retailPrice").getString("formattedPrice"), text(details, R.id.textview_retail_price));
        assertTrue(text(details, R.id.textview_description).contains("ceramic mug"));
        assertShipping(details, MUGS);
        // An orderable product shows no label.
        assertEquals(View.GONE, details.findViewById(R.id.layout_label).getVisibility());

        // Swiping on to a coming-soon product shows it with its label.
        pager.setCurrentItem(indexOf(details, WALL_CALENDARS));
        // The coming-soon product's page shows its label and hint, and its shipping as well.
        waitFor(() -> "Wall Calendars".equals(text(details, R.id.textview_product_name)));
        assertShipping(details, WALL_CALENDARS);
        assertEquals(host.getString(R.string.coming_soon), text(details, R.id.textview_label));
        assertEquals(View.VISIBLE, details.findViewById(R.id.layout_label).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.textview_hint).getVisibility());
    }

    @Test
    public void notifyMeRecordsAValidEmailAndRefusesAnInvalidOne() throws Exception {
        // Tote bags cannot be ordered yet here, so Create it opens the notify-me dialog rather
        // than a next screen.
        ActivityProductDetails details = (ActivityProductDetails) open(TOTE_BAGS).get();
        waitFor(() -> "Tote Bags".equals(text(details, R.id.textview_product_name)));
        details.findViewById(R.id.button_create_it).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText email = (EditText) dialog.findViewById(R.id.edittext_enter_your_email);

        // Text without an at sign is refused: a toast appears and the dialog stays open.
        email.setText("ann at example");
        dialog.findViewById(R.id.button_send).performClick();
        idle();
        assertEquals(host.getString(R.string.not_valid_mail), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Mixed case is accepted; the subscription is recorded in lower case as "<product id>
        // <email>".
        email.setText("Ann@Example.com");
        dialog.findViewById(R.id.button_send).performClick();
        waitFor(() -> server.getSubscriptions().contains(TOTE_BAGS + " ann@example.com"));
        assertFalse(dialog.isShowing());
        // Exactly one subscription, so the refused try recorded nothing.
        assertEquals(1, server.getSubscriptions().size());
        // Nothing leads on from a product that cannot be ordered yet.
        assertEquals(null, shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void createItLeadsToOptionsOrStraightToPhotos() throws Exception {
        // Framed prints go to the options step first, still carrying the product id.
        Intent options = createIt((ActivityProductDetails) open(FRAMED_PRINTS).get(), "Framed Prints");
        assertEquals(ActivityCustomSteps.class.getName(), options.getComponent().getClassName());
        assertEquals(FRAMED_PRINTS, options.getIntExtra("PRODUCT_ID", -1));

        ActivityProductDetails stickers = (ActivityProductDetails) open(STICKERS).get();
        // Stickers skip the options and go straight to photo selection.
        Intent photos = createIt(stickers, "Stickers");
        assertEquals(ActivityImageUpload.class.getName(), photos.getComponent().getClassName());
        assertEquals(STICKERS, photos.getIntExtra("PRODUCT_ID", -1));
        // The SKU sent is the first entry of the replacement's variants list for the screen's
        // settings.
        assertEquals(firstSku(stickers, STICKERS), photos.getStringExtra("PRODUCT_VARIANT_SKU"));

        // Coasters: the user picks how they are printed, here a photo on each (type 4); V_2 the same.
        PIO.getConfig().setScreenVersion(ScreenVersion.V_2);
        ActivityProductDetailsV2 coasters = (ActivityProductDetailsV2) open(COASTERS).get();
        waitFor(() -> "Coasters".equals(text(coasters, R.id.textview_product_name)));
        // The coasters dialog lists the print types; the third child is the type the test picks.
        ViewGroup choices = (ViewGroup) createItDialog(coasters).findViewById(R.id.layout_content_items);
        assertEquals(host.getString(R.string.coasters_type_4), text(choices.getChildAt(2), R.id.item_text));
        choices.getChildAt(2).performClick();
        idle();
        Intent coastersPhotos = shadowOf(coasters).getNextStartedActivity();
        assertEquals(ActivityImageUpload.class.getName(), coastersPhotos.getComponent().getClassName());
        // The chosen type travels as the PRODUCT_COASTERS_TYPE extra.
        assertEquals(4, coastersPhotos.getIntExtra("PRODUCT_COASTERS_TYPE", -1));
        assertEquals(firstSku(coasters, COASTERS), coastersPhotos.getStringExtra("PRODUCT_VARIANT_SKU"));

        // Magnets: V_2 tells how the photos become magnets first, as V_1 does.
        ActivityProductDetailsV2 magnets = (ActivityProductDetailsV2) open(MAGNETS).get();
        waitFor(() -> "Metal Magnets".equals(text(magnets, R.id.textview_product_name)));
        // The magnets dialog is informational: no activity starts until OK is tapped.
        Dialog info = createItDialog(magnets);
        assertTrue(allText(info.getWindow().getDecorView()).contains(host.getString(R.string.number_photo_magnets)));
        assertEquals(null, shadowOf(magnets).getNextStartedActivity());
        info.findViewById(R.id.button_ok).performClick();
        idle();
        Intent magnetsPhotos = shadowOf(magnets).getNextStartedActivity();
        assertEquals(ActivityImageUpload.class.getName(), magnetsPhotos.getComponent().getClassName());
        assertEquals(MAGNETS, magnetsPhotos.getIntExtra("PRODUCT_ID", -1));
    }

    /**
     * Taps "Create it" until the product's variants are there and it opens a dialog.
     */
    private static Dialog createItDialog(Activity details) throws Exception {
        // Each try taps Create it again and the lambda stops once a dialog shows, since a tap
        // before the variants arrive opens nothing.
        waitFor(() -> {
            details.findViewById(R.id.button_create_it).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Starts the SDK, taps the product in the products list and opens the details screen that
     * the tap starts.
     */
    private ActivityController<? extends Activity> open(int productId) throws Exception {
        // PIO.start makes the host start the SDK's first screen; that intent's class depends on
        // the config, so it is loaded by name.
        PIO.start(host);
        Intent first = shadowOf(host).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends ActivityProducts> productsClass = (Class<? extends ActivityProducts>) Class.forName(first.getComponent().getClassName());
        ActivityProducts products = Robolectric.buildActivity(productsClass, first).setup().visible().get();
        ListView list = (ListView) products.findViewById(R.id.listview_product);
        // The list fills asynchronously; the test waits for at least one product.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ListAdapter adapter = list.getAdapter();
        // Scans for the wanted id; if it is not listed nothing is tapped, and the test fails on
        // the null intent that follows.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((Product) adapter.getItem(i)).getId() == productId) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                break;
            }
        }
        Intent intent = shadowOf(products).getNextStartedActivity();
        assertEquals(productId, intent.getIntExtra("PRODUCT_ID", -1));
        @SuppressWarnings("unchecked")
        Class<? extends Activity> detailsClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The activity is set up and visible, but the controller is returned so that callers can
        // drive its lifecycle.
        return Robolectric.buildActivity(detailsClass, intent).setup().visible();
    }

    private Intent createIt(ActivityProductDetails details, String name) throws Exception {
        // Waiting for the name makes sure the product has loaded before Create it is tapped.
        waitFor(() -> name.equals(text(details, R.id.textview_product_name)));
        details.findViewById(R.id.button_create_it).performClick();
        idle();
        Intent next = shadowOf(details).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /**
     * The shipping rows show the replacement's estimate for the screen's country and currency.
     */
    private void assertShipping(ActivitySideMenu details, int productId) throws Exception {
        // The expected arrival text is estShipDays, a space, then the arrival string; the price is
        // minPrice's formattedPrice.
        JSONObject estimate = replacement(details, "products/" + productId + "/shipping-estimate");
        waitFor(() -> text(details, R.id.textview_shipping_info_arrival_text_fill).equals(
                estimate.getString("estShipDays") + " " + host.getString(R.string.shipping_info_arrival_text)));
        assertEquals(estimate.getJSONObject("minPrice").getString("formattedPrice"),
                text(details, R.id.textview_shipping_info_price_text_fill));
    }

    private String firstSku(ActivitySideMenu screen, int productId) throws Exception {
        return replacement(screen, "products/" + productId + "/variants").getJSONArray("productVariants").getJSONObject(0).getString("sku");
    }

    /**
     * The replacement's own answer for the screen's country, currency and language.
     */
    private JSONObject replacement(ActivitySideMenu screen, String path) throws Exception {
        // The query uses the screen's own country code, currency code and language, so the answer
        // matches what the screen asked for.
        return get(path + "?countryCode=" + screen.getCountry().getCode() + "&currencyCode="
                + screen.getCurrency().getCode() + "&languageCode=" + screen.getLanguage());
    }

    private static int indexOf(ActivityProductDetailsV2 details, int productId) {
        for (int i = 0; i < details.supportedProducts.size(); i++) {
            if (details.supportedProducts.get(i).getId() == productId) {
                return i;
            }
        }
        // Names the missing product in the failure.
        throw new AssertionError("no page for product " + productId);
    }

    /**
     * Waits until a page of the pager shows an image loaded from the replacement.
     */
    private static void waitForImage(ViewPager pager) throws Exception {
        waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                // Only a BitmapHolder drawable counts as loaded; any other drawable keeps the wait
                // going.
                if (((ImageView) pager.getChildAt(i).findViewById(R.id.imageview_product_details)).getDrawable() instanceof BitmapHolder) {
                    return true;
                }
            }
            return false;
        });
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Collects text depth-first: a TextView gives its own text, and a group gives each child's
     * text followed by a newline. A group holding TextViews "A" and "B" yields "A\nB\n", and other
     * views give an empty string.
     */
    private static String allText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(allText(((ViewGroup) view).getChildAt(i))).append('\n');
            }
        }
        return text.toString();
    }
}
