/*
 * Drives the cart screen against the API replacement. Each test seeds the saved cart through the
 * base class, starts the SDK, opens the cart and reads totals and rows from the views on screen.
 * row() finds a list row by product id, waiting until the list shows one, and gestures are touch
 * events sent to the row views. The first test follows repricing, quantity limits, a currency
 * change and deletion down to the empty cart. The second designs a phone case from a local photo
 * and checks that editing it from the cart replaces it at the same position.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static print.io.example.StartExample.shownRows;
import static print.io.example.StartExample.waitFor;
import static print.io.example.StartExample.openNext;
import static print.io.example.StartExample.open;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import print.io.beans.cart.CartItem;
import print.io.beans.producttemplate.Layer;
import print.io.piopublic.ProductType;
import print.io.piopublic.Screen;
import print.io.view.swipe.ShoppingCartItemView;
import unnamed.ShoppingCartHelper;

/**
 * The cart, opened from the host's start: prices from the replacement in the chosen currency,
 * quantities, deleting, the empty cart, and editing an item in its editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShoppingCartTest extends ScreenTestBase {

    /**
     * Ids used both to build seeded cart items and to pick rows out of the cart list.
     */
    private static final int MUG = Constants.ProductIds.MUG;
    private static final int PHONE_CASE = Constants.ProductIds.PHONE_CASE;

    @Test
    public void cartIsRepricedAndFollowsQuantityDeleteAndCurrency() throws Exception {
        // Left from an earlier visit with old prices; one mug's size is no longer sold.
        saveCart(cartItem(MUG, "MUG-11OZ", "MUG-11OZ", 1, null), cartItem(PHONE_CASE, "CASE-IP6-GLOSSY", "CASE-IP6-GLOSSY", 2, null),
                cartItem(MUG, "MUG-99OZ", "MUG-11OZ", 1, null));
        // Counts every broadcast on the SDK's event action; the count is checked only as a lower
        // bound further down.
        AtomicInteger changes = new AtomicInteger();
        LocalBroadcastManager.getInstance(host).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changes.incrementAndGet();
            }
        }, new IntentFilter("PIO_SDK_EVENTS"));

        // Jumping to the cart makes it the first screen the start opens, which the class assertion
        // below confirms.
        PIO.getConfig().setJumpToScreen(Screen.SHOPPING_CART);
        PIO.start(host);
        ActivityController<? extends Activity> controller = openNext(host);
        Activity cart = controller.get();
        assertEquals(ActivityShoppingCart.class, cart.getClass());
        // 12.99 + 2 x 26.99; the gone size is dropped
        waitFor(() -> "Total: $66.97".equals(total(cart)) && rows(cart) == 2);
        // The unsold size is dropped from the saved cart as well as from the list: two of the
        // three seeded items remain.
        assertEquals(2, ShoppingCartHelper.loadCart(host).getItems().size());

        click(row(cart, MUG), R.id.button_quantity_plus);
        // Mugs go to two: 2 x 12.99 + 2 x 26.99 = 79.96.
        assertEquals("Total: $79.96", total(cart));
        click(row(cart, PHONE_CASE), R.id.button_quantity_minus);
        // below one is refused
        click(row(cart, PHONE_CASE), R.id.button_quantity_minus);
        // The first minus took the cases from two to one, giving 25.98 + 26.99 = 52.97; the second
        // left the quantity there, so the row still reads 1.
        assertEquals("Total: $52.97", total(cart));
        assertEquals("1", ((TextView) row(cart, PHONE_CASE).findViewById(R.id.textview_quantity)).getText().toString());
        // The assertion needs only at least three events by this point, without tying them to
        // particular clicks.
        assertTrue(changes.get() >= 3);

        // the currency from the side menu: the cart is repriced in euros (12.99 -> 11.95, 26.99 -> 24.83)
        cart.findViewById(R.id.layout_change_currency).performClick();
        // The side menu opens the currency list for a result; its intent is taken here and opened
        // by hand.
        IntentForResult request = shadowOf(cart).getNextStartedActivityForResult();
        // The cart is paused while the currency screen is open and resumed after the pick, as a
        // covered screen would be; the euro total is awaited only after the resume.
        controller.pause();
        pickCurrency(open(request.intent).get(), "eur");
        controller.resume();
        waitFor(() -> "Total: 48.73 €".equals(total(cart)));
        // The remaining case row shows its single-unit price in euros.
        assertEquals("24.83 €", ((TextView) row(cart, PHONE_CASE).findViewById(R.id.textview_cart_item_price)).getText().toString());

        // one row open at a time; a touch beside the rows closes it; swiped open, then deleted
        swipeOpen(row(cart, MUG));
        // Opening the case row has to close the mug row, which the wait below checks.
        swipeOpen(row(cart, PHONE_CASE));
        waitFor(() -> !isOpen(row(cart, MUG)));
        click(row(cart, PHONE_CASE), R.id.button_cart_item_delete);
        assertEquals("Total: 23.90 €", total(cart));
        swipeOpen(row(cart, MUG));
        ListView rows = (ListView) cart.findViewById(R.id.listview_cart_items);
        int[] at = new int[2];
        rows.getLocationOnScreen(at);
        long time = SystemClock.uptimeMillis();
        // A down-event 10 pixels in from the list's left edge and 2 above its bottom falls below
        // the one remaining row, and that touch has to close it.
        rows.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + rows.getHeight() - 2, 0));
        waitFor(() -> !isOpen(row(cart, MUG)));
        swipeOpen(row(cart, MUG));
        click(row(cart, MUG), R.id.button_cart_item_delete);
        // Deleting the last row shows the empty-cart text and leaves the saved cart empty too.
        assertTrue(cart.findViewById(R.id.textview_cart_empty).isShown());
        assertEquals("Your cart is empty.", ((TextView) cart.findViewById(R.id.textview_cart_empty)).getText().toString());
        assertTrue(ShoppingCartHelper.loadCart(host).getItems().isEmpty());
    }

    @Test
    public void editedItemOpensInItsEditorAndIsReplacedInPlace() throws Exception {
        // A mug at 12.99 sits at position 0, so the designed case is added at position 1.
        saveCart(cartItem(MUG, "MUG-11OZ", "MUG-11OZ", 1, null));
        // A phone case designed with one's own photo joins the cart.
        String photoUrl = uri(picture("cat.png", new Color(0xFF8800)));
        // The photo is a 40x30 orange PNG in the app's files, passed as a file URI so the photo
        // screen lists exactly one picture.
        PIO.getConfig().setImageUris(Arrays.asList(photoUrl));
        // The host fixes the product and its sku and disables the details and options screens.
        PIO.getConfig().setProductFromApp(ProductType.PHONE_CASES);
        PIO.getConfig().setProductSkuFromApp("CASE-IP6-GLOSSY");
        PIO.getConfig().setDisabledScreens(Arrays.asList(Screen.PRODUCT_DETAILS, Screen.OPTIONS));
        PIO.start(host);
        // The photo screen's intent is taken off the queue first and opened only after the
        // products screen has shown its rows.
        Intent photoScreen = shadowOf(host).getNextStartedActivity();
        // the products screen beneath it sets the country and currency first
        Activity products = openNext(host).get();
        waitFor(() -> shownRows(products.getWindow().getDecorView()) > 0);
        Activity photos = open(photoScreen).get();
        GridView grid = (GridView) photos.findViewById(R.id.gridview_photosource);
        waitFor(() -> grid.getCount() == 1);
        // Selects the one picture; Next then starts the editor, whose intent designAndSave opens.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        photos.findViewById(R.id.button_next).performClick();
        designAndSave(waitForNext(photos), photoUrl);
        List<CartItem> items = ShoppingCartHelper.getCart(host).getItems();
        assertEquals(2, items.size());
        // Kept so its photo data can be compared with the edited item's later.
        CartItem designed = items.get(1);

        PIO.getConfig().setJumpToScreen(Screen.SHOPPING_CART);
        PIO.start(host);
        Activity cart = openNext(host).get();
        // 12.99 for the mug plus 26.99 for one case.
        waitFor(() -> "Total: $39.98".equals(total(cart)));
        // The case goes to two before editing, so the test can see that quantity survive the edit.
        click(row(cart, PHONE_CASE), R.id.button_quantity_plus);
        swipeOpen(row(cart, PHONE_CASE));
        click(row(cart, PHONE_CASE), R.id.button_cart_item_edit);
        Intent edit = waitForNext(cart);
        assertEquals(ActivityCustomizeProduct.class.getName(), edit.getComponent().getClassName());
        // The editor is told which cart position it edits: index 1, the case.
        assertEquals(1, edit.getIntExtra("CART_ITEM_POSITION", -1));
        // the editor shows the item's design with its photo; its save takes the item's place with its quantity
        ActivityCustomizeProduct editor = designAndSave(edit, photoUrl);
        items = ShoppingCartHelper.loadCart(host).getItems();
        assertEquals(2, items.size());
        // Order is unchanged and nothing is appended: the edited case stays at index 1 with
        // quantity 2.
        assertEquals(MUG, items.get(0).getProductId());
        assertEquals(PHONE_CASE, items.get(1).getProductId());
        assertEquals(2, items.get(1).getQuantity());
        assertEquals(designed.getSelectedPhotosJson(), items.get(1).getSelectedPhotosJson());
        // The editor finishes with RESULT_OK for the cart that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    /**
     * Opens the editor, waits for its design to be complete with the photo and adds it to the cart.
     */
    private static ActivityCustomizeProduct designAndSave(Intent intent, String photoUrl) throws Exception {
        ActivityCustomizeProduct editor = Robolectric.buildActivity(ActivityCustomizeProduct.class, intent).setup().visible().get();
        // Waits until the editing space exists and reports itself full, which the photo check
        // below relies on.
        waitFor(() -> editor.getCustomizeView().getSpace() != null && editor.getCustomizeView().getSpace().isFull());
        // The first image layer holds the chosen photo's URI, for a fresh design and for one
        // reopened from the cart alike.
        assertEquals(photoUrl, editor.getCustomizeView().getSpace().getLayers(Layer.LayerType.IMAGE).get(0).getContainer().photoData.getImageUrl());
        editor.findViewById(R.id.button_add_to_cart).performClick();
        // Returns once adding to the cart has finished the editor, so the caller can read its
        // result code.
        waitFor(() -> editor.isFinishing());
        return editor;
    }

    private static String total(Activity cart) {
        return ((TextView) cart.findViewById(R.id.textview_cart_total)).getText().toString();
    }

    private static int rows(Activity cart) {
        // Counts the list's child views, the rows laid out on screen, not the adapter's items.
        return ((ListView) cart.findViewById(R.id.listview_cart_items)).getChildCount();
    }

    /**
     * Waits until a laid-out row holds an item of the product and returns the first such row; the
     * test looks rows up again after each change because the list can rebind its child views.
     */
    private static ShoppingCartItemView row(Activity cart, int productId) throws Exception {
        ListView list = (ListView) cart.findViewById(R.id.listview_cart_items);
        ShoppingCartItemView[] found = new ShoppingCartItemView[1];
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                ShoppingCartItemView row = (ShoppingCartItemView) list.getChildAt(i);
                if (row.getItem().getProductId() == productId) {
                    found[0] = row;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void click(View row, int button) throws Exception {
        row.findViewById(button).performClick();
        // The always-true condition sends control through waitFor once after the click, before the
        // caller reads the screen.
        waitFor(() -> true);
    }

    private static boolean isOpen(ShoppingCartItemView row) {
        // Open means the row's content has been moved left, uncovering the buttons behind it.
        return row.findViewById(R.id.swipe_content).getTranslationX() < 0;
    }

    /**
     * Drags the row's content to the left, which uncovers its Edit and Delete.
     */
    private static void swipeOpen(ShoppingCartItemView row) throws Exception {
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        // Starts 20 pixels in from the row's right edge at mid-height and drags 400 pixels left in
        // two moves over 150 ms before lifting.
        float y = at[1] + row.getHeight() / 2f;
        float x = at[0] + row.getWidth() - 20;
        long time = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x - 100, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, x - 400, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, x - 400, y, 0));
        // Returns only once the content has moved left.
        waitFor(() -> isOpen(row));
    }
}
