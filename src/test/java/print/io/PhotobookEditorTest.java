package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static print.io.example.StartExample.waitFor;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.Spinner;

import java.awt.Color;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import print.io.beans.GenericPhoto;
import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.Space;
import print.io.view.CustomizeProductView;
import unnamed.ShoppingCartHelper;

/**
 * A photobook from the host's start: filled from the chosen photos, its pages turned by swiping
 * and by the page selector, a photo replaced and another edited, a template change declined, and
 * the book put in the cart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotobookEditorTest extends EditorTestBase {

    @Test
    public void photobookIsFilledPagedEditedAndPutInTheCart() throws Exception {
        String beach = picture("pictures/beach.png", Color.RED, Color.BLUE);
        String park = picture("pictures/park.png", Color.GREEN, Color.YELLOW);
        String lake = picture("pictures/lake.png", Color.CYAN, Color.MAGENTA);
        List<String> photos = Arrays.asList(uri(beach), uri(park), uri(lake));
        // Opens the editor with the three pictures as the chosen photos.
        ActivityCustomizePhotobook book = openEditor(ActivityCustomizePhotobook.class, Constants.ProductIds.PHOTOBOOK,
                "BOOK-8X8-20", beach, park, lake);
        CustomizeProductView canvas = book.getCustomizeView();

        // Every slot of the three pages gets one of the chosen photos.
        List<Space> pages = book.getCustomizeProduct().getSpaces();
        // Filling is asynchronous, so the test waits until all three pages are full before
        // checking any slot.
        waitFor(() -> pages.get(0).isFull() && pages.get(1).isFull() && pages.get(2).isFull());
        for (Space page : pages) {
            for (int slot = 0; slot < page.getImageLayersCount(); slot++) {
                assertTrue(photos.contains(photoUrl(page, slot)));
            }
        }

        // The page selector goes to the last page, a swipe to the right back to the middle one.
        Spinner selector = (Spinner) book.findViewById(R.id.spinner_product_page_titles);
        assertEquals(3, selector.getCount());
        selector.setSelection(2);
        waitFor(() -> book.getCurrentPage() == 2 && canvas.getSpace() == pages.get(2));
        swipeRight(canvas);
        waitFor(() -> book.getCurrentPage() == 1 && canvas.getSpace() == pages.get(1));

        // The first slot's photo is replaced by another one.
        Layer first = pages.get(1).getLayers(Layer.LayerType.IMAGE).get(0);
        // Picks the photo after the slot's current one, wrapping round. If the slot holds index 2,
        // that gives (2 + 1) % 3 = 0, so the pick always differs from the current photo.
        String other = photos.get((photos.indexOf(photoUrl(pages.get(1), 0)) + 1) % 3);
        choose(canvas, first, R.string.replace_photo);
        GridView drawer = (GridView) book.findViewById(R.id.gridview_drawer_replace_photo);
        int position = 0;
        // Scans the drawer until the chosen URL is found, since its order is not fixed.
        while (!other.equals(((GenericPhoto) drawer.getAdapter().getItem(position)).getImageUrl())) {
            position++;
        }
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        book.findViewById(R.id.button_replace).performClick();
        waitFor(() -> other.equals(photoUrl(pages.get(1), 0)));

        // The second slot's photo is turned a quarter.
        Layer second = pages.get(1).getLayers(Layer.LayerType.IMAGE).get(1);
        choose(canvas, second, R.string.edit_photo);
        rotateInCropDialog();
        // One turn in the crop dialog is 90 degrees.
        assertEquals(90, rotation(second.getContainer().matrix));

        // Another template asks first, one with the same first word as one named in one word;
        // declined, the book stays as it is.
        for (int option = 1; option <= 2; option++) {
            book.findViewById(R.id.textview_layout).performClick();
            GridView templates = (GridView) book.findViewById(R.id.gridview_product_options);
            templates.performItemClick(templates.getAdapter().getView(option, null, templates), option, option);
            clickInDialog(R.id.button_no);
            assertEquals("Classic 8x8 Book", book.getCustomizeProduct().getTemplateName());
        }

        book.findViewById(R.id.textview_save_to_cart).performClick();
        waitFor(() -> book.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
        // The book is the first item in the saved cart. Its pages are read back from storage, not
        // from the editor.
        List<Space> saved = ShoppingCartHelper.loadCart(context).getItems().get(0).getCustomizeProduct().getSpaces();
        assertEquals(3, saved.size());
        assertEquals(other, photoUrl(saved.get(1), 0));
    }

    /**
     * Taps a slot and picks an entry of the choice that opens.
     */
    private void choose(CustomizeProductView canvas, Layer slot, int entry) throws Exception {
        // Down and up at the same point, 50 ms apart, make a tap on the slot's centre.
        float[] at = centre(canvas, slot);
        long time = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        // Lets 500 ms of posted work run, so a delayed tap handler has fired before the dialog is
        // looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), context.getString(entry));
        // Lets the chosen entry's work run before the caller goes on.
        idle();
    }

    private static void swipeRight(CustomizeProductView canvas) {
        int[] at = new int[2];
        canvas.getLocationInWindow(at);
        // The swipe runs along the vertical middle of the canvas.
        float y = at[1] + canvas.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // x moves from +10 to +250, a 240 px drag to the right over 50 ms. To the right leads to
        // the previous page.
        canvas.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0] + 10, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, at[0] + 100, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_MOVE, at[0] + 200, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, at[0] + 250, y, 0));
        idle();
    }
}
