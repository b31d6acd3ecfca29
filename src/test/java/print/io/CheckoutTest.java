/*
 * Drives the checkout dialog opened from the shopping cart screen by typing into its fields and
 * reading its totals and status text back. Each test first calls openCheckout, which saves a cart
 * of built items, starts the SDK straight on the cart, waits for the cart's total and taps
 * checkout. The cart activity and the dialog are kept in fields for the helpers. saveAddress
 * enters a Berlin address, after which the Germany and upgrade questions are answered through
 * answer. Results are checked on screen, in the fake server's requests and orders, and in the
 * stored cart and last order.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static print.io.example.StartExample.waitFor;
import static print.io.example.StartExample.openNext;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.Color;
import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import print.io.beans.GenericPhoto;
import print.io.beans.cart.CartItem;
import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.beans.producttemplate.Space;
import print.io.beans.productvariants.ShipOption;
import print.io.piopublic.ProductType;
import print.io.piopublic.Screen;
import unnamed.OrderPersistence;
import unnamed.ShoppingCartHelper;

/**
 * The checkout from the cart (a mug and two phone cases with photos): the address with place
 * suggestions and the replacement's check, the shipping method and totals with a promo code, and
 * the order with its uploads and unpaid payment; a mixed cart's shared methods and the host's promo
 * code.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest extends ScreenTestBase {

    /**
     * The upgrade question shown on the cart after an address is saved; three tests answer it, two
     * with No, which keeps the cheaper method.
     */
    private static final String UPGRADE = "A faster shipping method is available. Upgrade your shipping?";

    /**
     * Both fields are set by openCheckout; text and type read the checkout dialog, so they fail
     * with a null pointer until a test has opened it.
     */
    private Activity cart;
    private Dialog checkout;

    @Test
    public void addressIsSuggestedAndARejectedPostalCodeShowsWhy() throws Exception {
        openCheckout();
        type(R.id.edittext_first_name, "Ada");
        type(R.id.edittext_last_name, "Lovelace");
        AutoCompleteTextView line1 = (AutoCompleteTextView) checkout.findViewById(R.id.autocomplete_address);
        // A partial street line brings up place suggestions asynchronously, so the test waits
        // until exactly one is listed.
        line1.setText("350 fif");
        waitFor(() -> line1.getAdapter().getCount() == 1);
        assertEquals("350 Fifth Avenue, New York, NY 10118, United States", line1.getAdapter().getItem(0));
        // The parent and view are passed as null, so the listener has only the position to pick
        // the suggestion with.
        line1.getOnItemClickListener().onItemClick(null, null, 0, 0);
        waitFor(() -> "New York".equals(text(R.id.edittext_city)));
        assertEquals("10118", text(R.id.edittext_postal_code));
        assertEquals("Ada", text(R.id.edittext_first_name));
        // A four-digit code is rejected with a message naming the country, and no address row is
        // added.
        type(R.id.edittext_postal_code, "1011");
        checkout.findViewById(R.id.button_save_address).performClick();
        waitFor(() -> !text(R.id.textview_address_errors).isEmpty());
        assertEquals("1011 is not a postal code of United States", text(R.id.textview_address_errors));
        assertEquals(0, ((ViewGroup) checkout.findViewById(R.id.layout_addresses)).getChildCount());

        type(R.id.edittext_postal_code, "10118");
        checkout.findViewById(R.id.button_save_address).performClick();
        ViewGroup addresses = (ViewGroup) checkout.findViewById(R.id.layout_addresses);
        waitFor(() -> addresses.getChildCount() == 1);
        assertEquals("", text(R.id.textview_address_errors));
        // The saved address reads as name, street, then postal code, city and state, then the
        // country.
        assertEquals("Ada Lovelace\n350 Fifth Avenue\n10118 New York NY\nUnited States", ((TextView) addresses.getChildAt(0).findViewById(R.id.swipe_content)).getText().toString());
        addresses.getChildAt(0).findViewById(R.id.button_address_delete).performClick();
        // Deleting removes the row at once; no wait is needed.
        assertEquals(0, addresses.getChildCount());
    }

    @Test
    public void shippingMethodAndPromoCodeGiveTheTotal() throws Exception {
        openCheckout();
        saveAddress();
        answer("ship_to_country", R.id.button_yes, "Ship to Germany? Prices will be shown for that country.");
        // Answering Yes switches the configured country, so the prices that follow are German
        // ones.
        assertEquals("DE", PIO.getConfig().getCountryCode());
        // The cheapest method comes first; the faster one is offered and taken. Express to Germany:
        // 19.99 + 19.99 + 4.99; tax 19 % of 12.99 + 2 x 24.99.
        answer(ActivityShoppingCart.class.getName(), R.id.button_yes, UPGRADE);
        // Totals are recomputed after the upgrade, so the wait is for the express shipping sum to
        // show. Items: 12.99 + 2 x 24.99 = 62.97; tax 0.19 x 62.97 = 11.96; total 62.97 + 44.97 +
        // 11.96 = 119.90.
        waitFor(() -> text(R.id.textview_order_totals).contains("44.97"));
        assertEquals("Items: $62.97\nShipping: $44.97\nTax: $11.96\nDiscount: $0.00\nTotal: $119.90", text(R.id.textview_order_totals));

        type(R.id.edittext_promo_code, "NOPE");
        checkout.findViewById(R.id.button_apply_promo).performClick();
        waitFor(() -> text(R.id.textview_order_totals).contains("NOPE"));
        // An unknown code replaces the whole totals text with the message.
        assertEquals("unknown promo code NOPE", text(R.id.textview_order_totals));
        // 10 % off the items, taxed after the discount
        type(R.id.edittext_promo_code, "welcome10");
        checkout.findViewById(R.id.button_apply_promo).performClick();
        waitFor(() -> text(R.id.textview_order_totals).contains("Total"));
        // Discount 0.10 x 62.97 = 6.30; tax 0.19 x (62.97 - 6.30) = 10.77; total 62.97 + 44.97 +
        // 10.77 - 6.30 = 112.41.
        assertEquals("Items: $62.97\nShipping: $44.97\nTax: $10.77\nDiscount: $6.30\nTotal: $112.41", text(R.id.textview_order_totals));
    }

    @Test
    public void aMixedCartAbroadIsOfferedOnlyTheMethodsEveryItemAllows() throws Exception {
        // Express to Germany carries the mug but not the framed print.
        openCheckout(item(Constants.ProductIds.MUG, "MUG-11OZ", 1), item(ProductType.FRAMED_PRINTS.getStagingId(), "FRAME-8X10-BLK", 1));
        saveAddress();
        Spinner methods = (Spinner) checkout.findViewById(R.id.spinner_shipping_method);
        // The method spinner gets its adapter only once the saved address has been priced.
        waitFor(() -> methods.getAdapter() != null);
        assertEquals(1, methods.getAdapter().getCount());
        assertEquals("Standard", ((ShipOption) methods.getAdapter().getItem(0)).getName());
        // 12.99 + 39.99; shipping 7.99 + 19.99; tax 19 %
        waitFor(() -> !text(R.id.textview_order_totals).isEmpty());
        // Tax 0.19 x 52.98 = 10.07; total 52.98 + 27.98 + 10.07 = 91.03.
        assertEquals("Items: $52.98\nShipping: $27.98\nTax: $10.07\nDiscount: $0.00\nTotal: $91.03", text(R.id.textview_order_totals));
    }

    @Test
    public void theHostsPromoCodeIsInTheFieldAndApplies() throws Exception {
        PIO.getConfig().setPromoCode("WELCOME10");
        openCheckout();
        // The host's code is already in the field when the dialog opens, before any address
        // exists.
        assertEquals("WELCOME10", text(R.id.edittext_promo_code));
        saveAddress();
        // Standard to Germany: 7.99 + 7.99 + 2.49; 10 % off the items, taxed after the discount
        waitFor(() -> text(R.id.textview_order_totals).contains("Total"));
        // Total 62.97 + 18.47 + 10.77 - 6.30 = 85.91.
        assertEquals("Items: $62.97\nShipping: $18.47\nTax: $10.77\nDiscount: $6.30\nTotal: $85.91", text(R.id.textview_order_totals));
    }

    @Test
    public void orderIsUploadedPlacedLeftUnpaidAndKept() throws Exception {
        openCheckout();
        saveAddress();
        answer(ActivityShoppingCart.class.getName(), R.id.button_no, UPGRADE);
        checkout.findViewById(R.id.button_place_order).performClick();
        // With no card number the order is refused at once, without a wait.
        assertEquals("Enter the card number.", text(R.id.textview_order_status));

        type(R.id.edittext_card_number, "4111111111111111");
        checkout.findViewById(R.id.button_place_order).performClick();
        waitFor(() -> text(R.id.textview_order_status).startsWith("Order "));
        // The order is placed on the server even though the payment comes back declined.
        assertEquals("Order PIO-000001 placed. Payment not completed (DECLINED).", text(R.id.textview_order_status));
        // a photo on each of the two items and the phone case's preview
        assertEquals(3, server.getRequests().stream().filter("POST /uploads"::equals).count());
        JSONObject order = server.getOrders().get(0);
        assertEquals("UNPAID", order.getString("status"));
        // Standard shipping was kept: 62.97 + 18.47 + 11.96 tax = 93.40.
        assertEquals("$93.40", order.getJSONObject("totals").getJSONObject("total").getString("formattedPrice"));
        String phoneCase = order.getJSONArray("items").getJSONObject(1).getJSONArray("images").getJSONObject(0).toString();
        assertTrue(phoneCase, phoneCase.contains("uploads"));
        // The placed order is stored on the device under its server id.
        assertEquals("PIO-000001", new JSONObject(OrderPersistence.loadLastOrder(cart).toJson()).getString("orderId"));
        // An unpaid order leaves both cart items in the stored cart.
        assertEquals(2, ShoppingCartHelper.loadCart(host).getItems().size());
    }

    @Test
    public void aPhotoGoneFromTheDeviceStopsTheOrder() throws Exception {
        openCheckout();
        saveAddress();
        answer(ActivityShoppingCart.class.getName(), R.id.button_no, UPGRADE);
        // Removes the photo files that item wrote, so the upload has nothing to send.
        for (File photo : host.getExternalFilesDir(Constants.Directories.PHOTOS).listFiles()) {
            photo.delete();
        }
        // PayPal asks for no card
        Spinner payment = (Spinner) checkout.findViewById(R.id.spinner_payment_option);
        assertEquals("Credit card", payment.getSelectedItem());
        // PayPal is the second entry; choosing it hides the card fields, so the order goes ahead
        // without a card number.
        payment.setSelection(1);
        assertEquals("PayPal", payment.getSelectedItem());
        waitFor(() -> !checkout.findViewById(R.id.layout_card).isShown());
        checkout.findViewById(R.id.button_place_order).performClick();
        waitFor(() -> "The images could not be uploaded.".equals(text(R.id.textview_order_status)));
        // A failed upload stops the order before anything reaches the server.
        assertTrue(server.getOrders().isEmpty());
    }

    // ---------------------------------------------------------------------------------------------

    private void openCheckout() throws Exception {
        // The default cart: one mug and two phone cases, which is where the 12.99 + 2 x 24.99
        // items total above comes from.
        openCheckout(item(Constants.ProductIds.MUG, "MUG-11OZ", 1), item(Constants.ProductIds.PHONE_CASES, "CASE-IP6-MATTE", 2));
    }

    private void openCheckout(CartItem... items) throws Exception {
        // The cart is saved before the SDK starts, so the cart screen loads these items.
        saveCart(items);
        PIO.getConfig().setJumpToScreen(Screen.SHOPPING_CART);
        PIO.start(host);
        cart = openNext(host).get();
        // Checkout is tapped only once the cart shows a priced total.
        waitFor(() -> ((TextView) cart.findViewById(R.id.textview_cart_total)).getText().toString().startsWith("Total: $"));
        cart.findViewById(R.id.button_checkout).performClick();
        // The checkout opens as a dialog, not an activity, so it is taken from the dialog shadow.
        checkout = ShadowDialog.getLatestDialog();
        assertTrue(checkout.isShowing());
    }

    private void saveAddress() throws Exception {
        // One row of values in the same order as ids; the state is left empty and the country code
        // is DE.
        String[][] fields = {{"Ada", "Lovelace", "Friedrichstraße 43", "Berlin", "", "10117", "DE"}};
        int[] ids = {R.id.edittext_first_name, R.id.edittext_last_name, R.id.autocomplete_address, R.id.edittext_city,
                R.id.edittext_state, R.id.edittext_postal_code, R.id.edittext_country_code};
        for (int i = 0; i < ids.length; i++) {
            type(ids[i], fields[0][i]);
        }
        checkout.findViewById(R.id.button_save_address).performClick();
        waitFor(() -> ((ViewGroup) checkout.findViewById(R.id.layout_addresses)).getChildCount() == 1);
    }

    private void answer(String tag, int button, String question) throws Exception {
        // A one-element array lets the lambda store the fragment it finds.
        DialogFragment[] dialog = new DialogFragment[1];
        // The dialog is looked up by tag on the cart activity and is usable only once its view
        // exists, so both are awaited.
        waitFor(() -> (dialog[0] = (DialogFragment) ((FragmentActivity) cart).getSupportFragmentManager().findFragmentByTag(tag)) != null
                && dialog[0].getView() != null);
        assertEquals(question, ((TextView) dialog[0].getView().findViewById(R.id.dialog_message)).getText().toString());
        dialog[0].getView().findViewById(button).performClick();
    }

    private String text(int id) {
        return ((TextView) checkout.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((TextView) checkout.findViewById(id)).setText(text);
    }

    /**
     * A cart item of the replacement's product in its variant sku and template, each photo slot
     * holding a photo of this device and its preview rendered on it.
     */
    private CartItem item(int productId, String sku, int quantity) throws Exception {
        // A preview image for the product, drawn with a colour derived from the negated product
        // id.
        File preview = new File(host.getFilesDir(), "ProductLayoutImages/" + productId + ".jpg");
        picture(preview, new Color(-productId));
        CartItem item = cartItem(productId, sku, sku, quantity, preview.getPath());
        File photos = host.getExternalFilesDir(Constants.Directories.PHOTOS);
        for (Space space : item.getCustomizeProduct().getSpaces()) {
            for (Layer layer : space.getLayers(Layer.LayerType.IMAGE)) {
                LayerImageContainer container = new LayerImageContainer();
                // The DCIM uri joins the product id and the layer id, so each slot gets its own
                // photo.
                container.photoData = new GenericPhoto(0, "file:///sdcard/DCIM/" + productId + layer.getId() + ".jpg", null, 40, 30);
                // The photo file is named by the photo's unique id in the PHOTOS directory, where
                // the upload looks for it.
                picture(new File(photos, container.photoData.getUniqueId() + ".jpg"), new Color(productId));
                layer.setContainer(container);
            }
        }
        return item;
    }
}
