package print.io;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static print.io.example.StartExample.open;
import static print.io.example.StartExample.openNext;
import static print.io.example.StartExample.waitFor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

    protected final Context context = RuntimeEnvironment.getApplication();

    /**
     * The host opens the SDK on a product with its own pictures, skipping the details and options;
     * the pictures are chosen on the photo screen, whose Next opens the editor.
     */
    protected <T extends SuperActivityCustomize> T openEditor(Class<T> screen, int productId, String sku, String... pictures) throws Exception {
        PIOConfig config = PIO.getConfig();
        List<String> uris = new ArrayList<String>();
        for (String picture : pictures) {
            uris.add(Uri.fromFile(new File(picture)).toString());
        }
        config.setImageUris(uris);
        PIO.start(host);
        ActivitySideMenu products = (ActivitySideMenu) openNext(host).get();
        waitFor(() -> products.getCountry() != null);
        // the product details' "Create it", which passes on the host's coasters type
        PIOActivity.startEditorActivity(products, new Intent().putExtra("PRODUCT_ID", productId).putExtra("PRODUCT_VARIANT_SKU", sku)
                .putExtra("PRODUCT_COASTERS_TYPE", config.getCoastersType()));
        Intent intent = shadowOf(products).getNextStartedActivity();
        ActivityImageUpload photoScreen = Robolectric.buildActivity(ActivityImageUpload.class, intent).setup().visible().get();
        GridView grid = (GridView) photoScreen.findViewById(R.id.gridview_photosource);
        waitFor(() -> grid.getCount() == pictures.length);
        for (int i = 0; i < pictures.length; i++) {
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            idle();
        }
        photoScreen.findViewById(R.id.button_next).performClick();
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(photoScreen).getNextStartedActivity()) != null);
        T editor = screen.cast(open(started[0]).visible().get());
        waitFor(() -> editor.getCustomizeView().getSpace() != null && editor.getCustomizeView().getGlobalScale() > 0);
        return editor;
    }

    /**
     * A PNG picture whose left half has one colour and right half another.
     */
    protected String picture(String name, Color left, Color right) throws IOException {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(left);
        graphics.fillRect(0, 0, 20, 30);
        graphics.setColor(right);
        graphics.fillRect(20, 0, 20, 30);
        graphics.dispose();
        File file = new File(context.getFilesDir(), "pictures/" + name);
        file.getParentFile().mkdirs();
        assertTrue(ImageIO.write(image, "png", file));
        return file.getPath();
    }

    protected static String uri(String path) {
        return Uri.fromFile(new File(path)).toString();
    }

    protected static String photoUrl(Space page, int slot) {
        LayerImageContainer container = page.getLayers(Layer.LayerType.IMAGE).get(slot).getContainer();
        return container != null && container.photoData != null ? container.photoData.getImageUrl() : null;
    }

    /**
     * The window position of the middle of a slot of the canvas.
     */
    protected static float[] centre(CustomizeProductView canvas, Layer slot) {
        int[] origin = new int[2];
        canvas.getLocationInWindow(origin);
        float scale = canvas.getGlobalScale();
        return new float[] { origin[0] + (slot.getX1() + slot.getX2()) / 2 * scale, origin[1] + (slot.getY1() + slot.getY2()) / 2 * scale };
    }

    protected void doubleTap(CustomizeProductView canvas, Layer slot) {
        float[] at = centre(canvas, slot);
        long time = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(time + 120, time + 120, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(time + 120, time + 170, MotionEvent.ACTION_UP, at[0], at[1], 0));
        idle();
    }

    /**
     * Clicks the view of a showing dialog (the progress dialog may have been shown after it).
     */
    protected void clickInDialog(int id) throws Exception {
        final View[] button = new View[1];
        waitFor(() -> {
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

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
