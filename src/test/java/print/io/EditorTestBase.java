package print.io;

import static print.io.example.StartExample.open;
import static print.io.example.StartExample.openNext;
import static print.io.example.StartExample.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.beans.producttemplate.Space;
import print.io.superactivities.SuperActivityCustomize;
import print.io.view.CustomizeProductView;

/**
 * The way into the editors as a user takes it, and the gestures on their canvas.
 */
public abstract class EditorTestBase extends ScreenTestBase {

    /**
     * The host opens the SDK on a product with its own pictures, skipping the details and options;
     * the pictures are chosen on the photo screen, whose Next opens the editor.
     */
    protected <T extends SuperActivityCustomize> T openEditor(Class<T> screen, int productId, String sku, String... pictures) throws Exception {
        // The editor is made visible so its canvas lays out. Its space and a scale above zero are
        // needed before centre() gives window positions.
        T editor = screen.cast(open(choosePhotos(productId, sku, pictures)).visible().get());
        waitFor(() -> editor.getCustomizeView().getSpace() != null && editor.getCustomizeView().getGlobalScale() > 0);
        return editor;
    }

    /**
     * From the host's start, with its own pictures, to the photo screen of the product as the
     * product details' "Create it" opens it (with the host's coasters type); the pictures are all
     * chosen there and Next is tapped. Answers the screen Next starts.
     */
    protected Intent choosePhotos(int productId, String sku, String... pictures) throws Exception {
        List<String> uris = new ArrayList<String>();
        for (String picture : pictures) {
            uris.add(uri(picture));
        }
        // The host's pictures are set before the SDK starts.
        PIO.getConfig().setImageUris(uris);
        startSdk();
        PIOActivity.startEditorActivity(host, new Intent().putExtra("PRODUCT_ID", productId).putExtra("PRODUCT_VARIANT_SKU", sku)
                .putExtra("PRODUCT_COASTERS_TYPE", PIO.getConfig().getCoastersType()));
        ActivityImageUpload photoScreen = (ActivityImageUpload) openNext(host).visible().get();
        GridView grid = (GridView) photoScreen.findViewById(R.id.gridview_photosource);
        // All the pictures must be in the grid before they are chosen.
        waitFor(() -> grid.getCount() == uris.size());
        for (int i = 0; i < uris.size(); i++) {
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            // Each tap is settled before the next one.
            idle();
        }
        photoScreen.findViewById(R.id.button_next).performClick();
        return waitForNext(photoScreen);
    }

    protected static String photoUrl(Space page, int slot) {
        LayerImageContainer container = page.getLayers(Layer.LayerType.IMAGE).get(slot).getContainer();
        // The result is null when the slot holds no photo.
        return container != null && container.photoData != null ? container.photoData.getImageUrl() : null;
    }

    /**
     * The window position of the middle of a slot of the canvas.
     */
    protected static float[] centre(CustomizeProductView canvas, Layer slot) {
        int[] origin = new int[2];
        canvas.getLocationInWindow(origin);
        float scale = canvas.getGlobalScale();
        // With origin x 20, x1 100, x2 300 and scale 0.5, x is 20 + 200 x 0.5 = 120.
        return new float[] { origin[0] + (slot.getX1() + slot.getX2()) / 2 * scale, origin[1] + (slot.getY1() + slot.getY2()) / 2 * scale };
    }

    protected static void doubleTap(CustomizeProductView canvas, Layer slot) {
        float[] at = centre(canvas, slot);
        doubleTap(canvas, at[0], at[1]);
    }

    protected static void doubleTap(View view, float x, float y) {
        // Two 50 ms taps, 120 ms apart at one point, make a double tap. All the times share one
        // base.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time + 120, time + 120, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time + 120, time + 170, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Clicks the view of a showing dialog (the progress dialog may have been shown after it).
     */
    protected void clickInDialog(int id) throws Exception {
        final View[] button = new View[1];
        waitFor(() -> {
            // The last showing dialog that holds the view wins, since a progress dialog may sit
            // above it.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(id) != null) {
                    button[0] = dialog.findViewById(id);
                }
            }
            return button[0] != null;
        });
        button[0].performClick();
        idle();
    }

    /**
     * Turns the photo a quarter in the crop dialog that shows and saves it; save waits for the
     * turn to be done.
     */
    protected static void rotateInCropDialog() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.textview_rotate) != null);
        Dialog crop = ShadowDialog.getLatestDialog();
        crop.findViewById(R.id.textview_rotate).performClick();
        // Save is tapped again until the dialog closes, because it waits for the turn to finish.
        waitFor(() -> {
            crop.findViewById(R.id.textview_save).performClick();
            return !crop.isShowing();
        });
    }

    /**
     * The turn of a photo's matrix in degrees, 0 to 359.
     */
    protected static int rotation(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        // atan2 gives -180 to 180, and adding 360 then taking the remainder gives 0 to 359. A
        // quarter turn has skew 1 and scale 0, which gives 90. A turn of -90 gives 270.
        return (Math.round((float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]))) + 360) % 360;
    }
}
