package print.io;

import static org.junit.Assert.assertEquals;
import static print.io.example.StartExample.open;
import static print.io.example.StartExample.waitFor;

import android.app.Instrumentation;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.Color;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import print.io.beans.cart.CartItem;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.beans.producttemplate.Space;
import unnamed.ShoppingCartHelper;

/**
 * A sticker set from the host's pictures: quantities up to the product's cap, a crop, a removal,
 * the "repeat or add more" prompt and the cart; loose magnets; coasters with a photo on each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h1200dp")
public class StickerBookTest extends EditorTestBase {

    /**
     * Counts run 3, then 50 (48 + 1 + 1), then 49 after the blue print is removed. Repeating then
     * adds one red print: 49 + 1 = 50.
     */
    @Test
    public void stickerSetIsCountedCroppedTrimmedAndPutInTheCart() throws Exception {
        String red = picture("host/red.jpg", Color.RED);
        ActivityStickerBook screen = openSet(Constants.ProductIds.STICKERS, "STICKER-2X2", red,
                picture("host/green.jpg", Color.GREEN), picture("host/blue.jpg", Color.BLUE));
        ListView list = (ListView) screen.findViewById(R.id.listview_stickerbook);
        TextView total = (TextView) screen.findViewById(R.id.textview_quantity);
        assertEquals("3 stickers", total.getText().toString());

        // + on the first print until the variant's 50 are reached: one more is refused.
        String cap = context.getString(R.string.max_image_count_exceed, "Stickers", 50);
        // The 60 bound ends the loop even if the cap toast never shows. The 48th press is the
        // refused one, and the count check below catches a cap that is never reached.
        for (int i = 0; i < 60 && !cap.equals(ShadowToast.getTextOfLatestToast()); i++) {
            row(list, 0).findViewById(R.id.button_plus).performClick();
        }
        assertEquals("50 stickers", total.getText().toString());

        // − on a single print asks first: kept on No, removed on Yes.
        row(list, 2).findViewById(R.id.button_minus).performClick();
        clickInDialog(R.id.button_no);
        // Four children means one header row plus the three prints, all still there after No.
        assertEquals(4, list.getChildCount());
        row(list, 2).findViewById(R.id.button_minus).performClick();
        clickInDialog(R.id.button_yes);
        // The row leaves the list after the dialog, so the count is polled.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("49 stickers", total.getText().toString());

        // The second print is turned a quarter in the crop editor.
        View print = row(list, 1).findViewById(R.id.imageview_stickerbook);
        // A double tap at the print's centre opens the crop editor.
        doubleTap(print, print.getWidth() / 2f, print.getHeight() / 2f);
        rotateInCropDialog();

        // 49 of 50: the prompt offers to repeat the photos, which fills the set.
        screen.findViewById(R.id.button_order).performClick();
        // The prompt is found by its repeat option, so an unrelated dialog does not satisfy the
        // wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.textview_duplicate) != null);
        assertEquals(context.getString(R.string.selected_images, 49, 50),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textview_title)).getText().toString());
        clickInDialog(R.id.textview_duplicate);
        // The screen finishes only after the set is in the cart.
        waitFor(() -> screen.isFinishing());

        List<CartItem> items = ShoppingCartHelper.loadCart(context).getItems();
        // The set just ordered is the last item, whatever the cart held before.
        CartItem set = items.get(items.size() - 1);
        assertEquals(Constants.ProductIds.STICKERS, set.getProductId());
        assertEquals(1, set.getQuantity());
        List<Space> prints = set.getCustomizeProduct().getSpaces();
        assertEquals(2, prints.size());
        // Red went from 48 to 49 when the photos were repeated, which fills the set to 50 with
        // green's 1.
        assertEquals(49, prints.get(0).getQuantity());
        assertEquals(1, prints.get(1).getQuantity());
        assertEquals(uri(red), photoOf(prints.get(0)).photoData.getImageUrl());
        assertEquals(0, rotation(photoOf(prints.get(0)).matrix));
        // Only the second print was turned in the crop editor, so only its matrix carries the 90.
        assertEquals(90, rotation(photoOf(prints.get(1)).matrix));
    }

    /**
     * Loose magnets are priced per piece: no cap, no prompt, and the cart counts every magnet.
     */
    @Test
    public void looseMagnetsGoStraightToTheCartCountedByThePiece() throws Exception {
        ActivityStickerBook screen = openSet(Constants.ProductIds.LOOSE_MAGNETS, "MAGNET-2X2",
                picture("host/yellow.jpg", Color.YELLOW), picture("host/cyan.jpg", Color.CYAN));
        ListView list = (ListView) screen.findViewById(R.id.listview_stickerbook);
        // There is no cap, so all 20 presses count: 2 + 20 = 22.
        for (int i = 0; i < 20; i++) {
            row(list, 1).findViewById(R.id.button_plus).performClick();
        }
        assertEquals("22 magnets", ((TextView) screen.findViewById(R.id.textview_quantity)).getText().toString());
        screen.findViewById(R.id.button_order).performClick();
        waitFor(() -> screen.isFinishing());
        List<CartItem> items = ShoppingCartHelper.loadCart(context).getItems();
        CartItem item = items.get(items.size() - 1);
        assertEquals(Constants.ProductIds.LOOSE_MAGNETS, item.getProductId());
        // Unlike the sticker set, whose quantity is 1 with counts per print, the item's quantity
        // is the piece count.
        assertEquals(22, item.getQuantity());
    }

    /**
     * Coasters with a photo on each come in sets of four: two photos are repeated to fill the set.
     */
    @Test
    public void coastersWithAPhotoOnEachAreRepeatedToASetOfFour() throws Exception {
        PIO.getConfig().setCoastersType(4);
        String pink = picture("host/pink.jpg", Color.PINK);
        ActivityStickerBook screen = openSet(Constants.ProductIds.COASTERS, "COASTER-RD-4", picture("host/orange.jpg", Color.ORANGE), pink);
        screen.findViewById(R.id.button_order).performClick();
        // Lets the prompt show before the state is saved, so the saved state holds it.
        idle();
        // Brought back after the system ended the app, the screen shows the prompt again.
        Instrumentation lifecycle = new Instrumentation();
        Bundle state = new Bundle();
        // Paused before saving, in the order Android uses when it stops an activity.
        lifecycle.callActivityOnPause(screen);
        lifecycle.callActivityOnSaveInstanceState(screen, state);
        // A second activity is built from the same intent and restored from the saved bundle.
        ActivityController<ActivityStickerBook> restored = Robolectric.buildActivity(ActivityStickerBook.class, screen.getIntent()).setup(state);
        idle();
        // The restored prompt is looked up as a fragment by its tag.
        View prompt = restored.get().getSupportFragmentManager().findFragmentByTag(ActivityStickerBook.class.getName()).getView();
        assertEquals(context.getString(R.string.selected_images, 2, 4), ((TextView) prompt.findViewById(R.id.textview_title)).getText().toString());
        // The restored copy is torn down and the first screen resumed, so the click lands on the
        // first screen's prompt.
        restored.pause().stop().destroy();
        lifecycle.callActivityOnResume(screen);
        clickInDialog(R.id.textview_duplicate);
        waitFor(() -> screen.isFinishing());
        // get(0) relies on the cart being empty when this test starts.
        CartItem set = ShoppingCartHelper.loadCart(context).getItems().get(0);
        assertEquals("COASTER-RD-4", set.getProductVariant().getSku());
        List<Space> coasters = set.getCustomizeProduct().getSpaces();
        assertEquals(2, coasters.size());
        // Two photos repeated to a set of four give each print a quantity of 2.
        assertEquals(2, coasters.get(0).getQuantity());
        assertEquals(uri(pink), photoOf(coasters.get(1)).photoData.getImageUrl());
    }

    /**
     * Left as soon as its photos are known, before its prints are sized, and come back to: the set
     * shows its prints.
     */
    @Test
    public void setLeftBeforeItsPrintsAreSizedShowsOnReturn() throws Exception {
        ActivityController<ActivityStickerBook> screen = Robolectric.buildActivity(ActivityStickerBook.class, choosePhotos(
                Constants.ProductIds.STICKERS, "STICKER-2X2", picture("host/red.jpg", Color.RED), picture("host/blue.jpg", Color.BLUE)));
        TextView total = (TextView) screen.create().start().resume().get().findViewById(R.id.textview_quantity);
        // A total that is not empty means the photos are known. The pause and resume come before
        // the prints are sized.
        waitFor(() -> total.length() > 0);
        screen.pause().resume().visible();
        ListView list = (ListView) screen.get().findViewById(R.id.listview_stickerbook);
        // Three children are the header plus the two prints.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        assertEquals("2 stickers", total.getText().toString());
    }

    /**
     * From the host's start, through the photo screen with the given pictures chosen, to the set's
     * screen with its rows shown.
     */
    private ActivityStickerBook openSet(int productId, String sku, String... pictures) throws Exception {
        ActivityStickerBook screen = (ActivityStickerBook) open(choosePhotos(productId, sku, pictures)).visible().get();
        ListView list = (ListView) screen.findViewById(R.id.listview_stickerbook);
        // One header row sits above the prints, hence 1 + pictures.length.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1 + pictures.length);
        return screen;
    }

    private static View row(ListView list, int position) {
        // The list holds children only for visible rows, so the header count is added and the
        // first visible position is taken away.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private static LayerImageContainer photoOf(Space print) {
        // The print's photo is held in the layer at index 1.
        return print.getLayers().get(1).getContainer();
    }
}
