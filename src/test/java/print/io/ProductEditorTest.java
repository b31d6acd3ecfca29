package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static print.io.example.StartExample.waitFor;
import static print.io.example.StartExample.open;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import print.io.beans.GenericPhoto;
import print.io.beans.cart.CartItem;
import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.Space;
import print.io.piopublic.ProductType;
import print.io.view.CustomizeProductView;

import unnamed.Model3D;
import unnamed.SelectedPhotosAdapter;
import unnamed.ShoppingCartHelper;

/**
 * Designing a product in the editor, from the host's start through photo selection to the cart:
 * a two-page product (arranging, dragging, cropping, another layout), a phone case's colour and
 * style, a mug with its 3D preview, a poster, and coasters with one photo on all four.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductEditorTest extends EditorTestBase {

    @Test
    public void twoPageDesignIsArrangedCroppedRelaidAndPutInTheCart() throws Exception {
        String sunset = picture("pictures/sunset.png", Color.RED, Color.BLUE);
        String forest = picture("pictures/forest.png", Color.GREEN, Color.YELLOW);
        ActivityController<? extends Activity> shown = open(choosePhotos(TWO_PAGE_PRODUCT, TWO_PAGE_SKU, sunset, forest)).visible();
        ActivityCustomizeProduct editor = (ActivityCustomizeProduct) shown.get();
        CustomizeProductView canvas = editor.getCustomizeView();
        // Both conditions matter: the space exists before layout, but the global scale stays at
        // zero until the canvas has been measured, and slot positions taken earlier would be
        // wrong.
        waitFor(() -> canvas.getSpace() != null && canvas.getGlobalScale() > 0);
        // One photo a page: the front takes the first photo at once.
        waitFor(() -> canvas.getSpace().isFull());

        // Two photos on the front: the editor asks how to arrange them, and arranges them.
        editor.findViewById(R.id.textview_layout).performClick();
        GridView layouts = (GridView) editor.findViewById(R.id.gridview_product_options);
        assertEquals(2, layouts.getCount());
        // Position 1 is the second of the two layouts, the one with two photo slots; the asserted
        // count of two makes sure it exists.
        layouts.performItemClick(layouts.getAdapter().getView(1, null, layouts), 1, 1);
        clickInDialog(R.id.button_auto_arrange);
        waitFor(() -> canvas.getSpace().getImageLayersCount() == 2 && canvas.getSpace().isFull());

        // The two-colour photo in the first slot is turned a quarter: its left half comes on top.
        Layer slot = canvas.getSpace().getLayers(Layer.LayerType.IMAGE).get(0);
        // Read before the rotation, so the colour can be followed to where the turn puts it.
        int left = leftColour(slot);
        doubleTap(canvas, slot);
        rotateInCropDialog();
        Bitmap cropped = slot.getContainer().bitmap;
        // A quarter turn clockwise brings the left edge to the top, so the top middle should now
        // show the former left colour; the pixel is taken one row in from the edge.
        assertEquals(left, cropped.getPixel(cropped.getWidth() / 2, 1));
        assertEquals(90, rotation(slot.getContainer().matrix));

        // The back, not a copy of the front, keeps its one slot; while it is empty the design does not
        // go to the cart. The second photo is dragged into it from the strip.
        editor.findViewById(R.id.button_next).performClick();
        // Declining the copy leaves the back with its own single slot, which is still empty.
        clickInDialog(R.id.button_no);
        waitFor(() -> editor.getCurrentPage() == 1 && canvas.getGlobalScale() > 0);
        editor.findViewById(R.id.button_add_to_cart).performClick();
        // With the back empty, adding to the cart only shows a notice, and the editor stays open
        // once it is dismissed.
        clickInDialog(R.id.button_ok);
        assertFalse(editor.isFinishing());

        // The back's colour: the editor stops while the picker shows; a pillow needs no style, so
        // white alone ends the choice.
        Intent pick = openColours(editor);
        // The editor is stopped as it would be under the picker, so the result below arrives while
        // it is stopped and the restart runs its reload.
        shown.pause().stop();
        ActivityCaseColorStyle colours = (ActivityCaseColorStyle) open(pick).get();
        colours.findViewById(R.id.image_view_icon_case_white).performClick();
        assertTrue(colours.isFinishing());
        Intent result = shadowOf(colours).getResultIntent();
        assertEquals(TWO_PAGE_SKU, result.getStringExtra("PRODUCT_VARIANT_SKU"));
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, result);
        // The batch is kept by reference, so the wait below can tell a newly loaded batch from the
        // old finished one.
        Object loaded = ReflectionHelpers.getField(editor, "apiBatch");
        shown.restart().start().resume();
        waitFor(() -> ReflectionHelpers.getField(editor, "apiBatch") != loaded
                && ReflectionHelpers.<Boolean>getField(ReflectionHelpers.getField(editor, "apiBatch"), "finished"));

        // Back in the editor, the photo dragged onto the back is marked in the strip.
        String back = drag(editor, 1, canvas.getSpace().getLayers(Layer.LayerType.IMAGE).get(0));
        waitFor(() -> canvas.getSpace().isFull() && stripTile(editor, 1).findViewById(R.id.imageview_check).isShown());
        editor.findViewById(R.id.button_add_to_cart).performClick();
        waitFor(() -> editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // The saved cart holds both pages with their photos.
        List<CartItem> items = ShoppingCartHelper.loadCart(context).getItems();
        assertEquals(1, items.size());
        List<Space> pages = items.get(0).getCustomizeProduct().getSpaces();
        // Compared as sets because auto-arrange does not fix which photo goes in which slot.
        assertEquals(new HashSet<String>(Arrays.asList(uri(sunset), uri(forest))),
                new HashSet<String>(Arrays.asList(photoUrl(pages.get(0), 0), photoUrl(pages.get(0), 1))));
        assertEquals(back, photoUrl(pages.get(1), 0));
        assertEquals(TWO_PAGE_SKU, items.get(0).getProductVariant().getSku());
    }

    @Test
    public void phoneCaseTakesAColourAStyleAndACustomColour() throws Exception {
        ActivityCustomizeProduct editor = openEditor(ActivityCustomizeProduct.class, PHONE_CASE, PHONE_CASE_SKU, picture("pictures/cat.png", Color.ORANGE, Color.ORANGE));
        // One slot: the photo is placed at once.
        waitFor(() -> editor.getCustomizeView().getSpace().isFull());

        // The picker, open for a pillow, is handed the case's intent: it shows the case. Black alone
        // is not enough for a case: the style is asked next, and glossy ends the choice.
        Intent pick = openColours(editor);
        // The picker is first started as if for a pillow, then handed the case's intent, as when a
        // running picker is reused; it must show the case and not the pillow.
        ActivityController<? extends Activity> pillowPicker = open(new Intent(pick).putExtra("PRODUCT_ID", TWO_PAGE_PRODUCT).putExtra("PRODUCT_VARIANT_SKU", TWO_PAGE_SKU));
        // Paused before the new intent, as Android does for an activity that is already running.
        pillowPicker.pause().newIntent(pick).resume();
        ActivityCaseColorStyle colours = (ActivityCaseColorStyle) pillowPicker.get();
        waitFor(() -> colours.dataLoaded);
        colours.findViewById(R.id.image_view_icon_case_black).performClick();
        assertFalse(colours.isFinishing());
        // Black alone does not finish the picker for a case; the style step is shown instead.
        assertTrue(colours.findViewById(R.id.textview_step_4).isShown());
        colours.findViewById(R.id.textview_glossy).performClick();
        assertTrue(colours.isFinishing());
        Intent result = shadowOf(colours).getResultIntent();
        assertEquals(android.graphics.Color.BLACK, result.getIntExtra("PRODUCT_COLOR", 0));
        assertEquals("CASE-IP6-GLOSSY", result.getStringExtra("PRODUCT_VARIANT_SKU"));
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, result);

        // A colour of one's own: the picker's left edge at half height, then matte.
        pick = openColours(editor);
        ActivityCaseColorStyle custom = (ActivityCaseColorStyle) open(pick).get();
        waitFor(() -> custom.dataLoaded);
        custom.findViewById(R.id.image_view_plus_dummy).performClick();
        clickInDialog(R.id.button_ok);
        // Waits until the dialog is laid out, or the height below and the touch point would be
        // zero.
        waitFor(() -> ShadowDialog.getLatestDialog().getWindow().getDecorView().getHeight() > 0);
        View picker = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // Goes down through first children to the innermost view, the one that takes the touch.
        while (picker instanceof ViewGroup) {
            picker = ((ViewGroup) picker).getChildAt(0);
        }
        long time = SystemClock.uptimeMillis();
        // Integer division happens before the conversion, so an odd height rounds down.
        float half = picker.getHeight() / 2;
        picker.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, half, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 0, half, 0));
        idle();
        custom.findViewById(R.id.textview_matte).performClick();
        result = shadowOf(custom).getResultIntent();
        // The colour at the picker's left edge at half height; the cart check below expects the
        // same value.
        assertEquals(android.graphics.Color.rgb(191, 63, 63), result.getIntExtra("PRODUCT_COLOR", 0));
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, result);

        // The case goes into the cart in that colour and style.
        editor.findViewById(R.id.button_add_to_cart).performClick();
        waitFor(() -> editor.isFinishing());
        CartItem item = ShoppingCartHelper.loadCart(context).getItems().get(0);
        assertEquals(android.graphics.Color.rgb(191, 63, 63), item.getSelectedColor());
        assertEquals("CASE-IP6-MATTE", item.getProductVariant().getSku());
    }

    /**
     * Laid out for two photos and left to be filled by hand, the case shows its colour.
     */
    @Test
    public void emptyPhoneCaseShowsItsColour() throws Exception {
        ActivityCustomizeProduct editor = openEditor(ActivityCustomizeProduct.class, PHONE_CASE, PHONE_CASE_SKU, picture("pictures/cat.png", Color.ORANGE));
        CustomizeProductView canvas = editor.getCustomizeView();
        waitFor(() -> canvas.getSpace().isFull());
        editor.findViewById(R.id.textview_layout).performClick();
        GridView layouts = (GridView) editor.findViewById(R.id.gridview_product_options);
        layouts.performItemClick(layouts.getAdapter().getView(1, null, layouts), 1, 1);
        clickInDialog(R.id.button_arrange_manually);
        // Arranging by hand leaves both slots empty, so nothing covers the case's colour.
        assertTrue(canvas.getSpace().isEmpty());
        // Retried because drawing may not show the colour on the first pass; the point sampled is
        // the centre horizontally and a quarter of the way down.
        waitFor(() -> {
            Bitmap drawn = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            canvas.draw(new Canvas(drawn));
            return drawn.getPixel(canvas.getCanvasWidth() / 2, canvas.getCanvasHeight() / 4) == android.graphics.Color.WHITE;
        });
    }

    @Test
    public void mugShowsItsPreviewAndGoesToTheCartWhenConfirmed() throws Exception {
        ActivityCustomizeProduct editor = openEditor(ActivityCustomizeProduct.class, MUG, MUG_SKU, picture("pictures/dog.png", Color.PINK, Color.GRAY));
        waitFor(() -> editor.getCustomizeView().getSpace().isFull());

        editor.findViewById(R.id.button_add_to_cart).performClick();
        Intent preview = waitForNext(editor);
        assertEquals(ActivityProductPreview.class.getName(), preview.getComponent().getClassName());
        // Adding a mug only opens the preview; nothing is in the cart until the order is confirmed
        // there.
        assertTrue(ShoppingCartHelper.getCart(context).getItems().isEmpty());

        ActivityProductPreview screen = Robolectric.buildActivity(ActivityProductPreview.class, preview).setup().visible().get();
        // Its renderer, called as the GL thread calls it, takes the design as the mug's texture.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(screen.findViewById(R.id.glsurfaceview_product_preview), "mRenderer");
        List<String> calls = new ArrayList<String>();
        renderer.onSurfaceCreated((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                (gl, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }), null);
        assertTrue(calls.contains("glGenTextures"));
        screen.findViewById(R.id.button_order).performClick();
        assertTrue(screen.isFinishing());
        List<CartItem> items = ShoppingCartHelper.loadCart(context).getItems();
        assertEquals(1, items.size());
        assertEquals(MUG, items.get(0).getProductId());
    }

    /**
     * The mug's model reader takes an OBJ file with a blank line and no object line, or with two
     * objects, and faces with normals but no texture coordinates, and draws each triangle once.
     */
    @Test
    public void objModelsDrawEachObjectOnce() throws Exception {
        List<Object> calls = new ArrayList<Object>();
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, method, args) -> {
            // The third argument of glDrawArrays is the vertex count, so each entry is one draw.
            if (method.getName().equals("glDrawArrays")) calls.add(args[2]);
            // Recorded as well so the final check also proves texture coordinates were never
            // turned on for faces without them.
            if (method.getName().equals("glEnableClientState") && args[0].equals(GL10.GL_TEXTURE_COORD_ARRAY)) calls.add("texture coordinates");
            return null;
        });
        // A blank line, no object line, and faces in the vertex//normal form with no texture
        // index.
        String triangle = "v 0 0 0\nv 1 0 0\nv 0 1 0\nvn 0 0 1\n\nf 1//1 2//1 3//1\n";
        Model3D.ObjParser.parse(new ByteArrayInputStream(triangle.getBytes())).draw(gl);
        // Two objects, each the same triangle: two draws, not one merged draw and not four.
        Model3D.ObjParser.parse(new ByteArrayInputStream(("o a\n" + triangle + "o b\n" + triangle).getBytes())).draw(gl);
        // One draw for the first model, two for the second, three vertices each.
        assertEquals(Arrays.asList(3, 3, 3), calls);
    }

    @Test
    public void posterGoesToTheCartWithItsPhoto() throws Exception {
        String beach = picture("pictures/beach.png", Color.CYAN, Color.YELLOW);
        ActivityCustomizeProduct editor = openEditor(ActivityCustomizeProduct.class, POSTERS, "POSTER-18X24", beach);
        waitFor(() -> editor.getCustomizeView().getSpace().isFull());
        editor.findViewById(R.id.button_add_to_cart).performClick();
        waitFor(() -> editor.isFinishing());
        CartItem item = ShoppingCartHelper.loadCart(context).getItems().get(0);
        assertEquals("POSTER-18X24", item.getProductVariant().getSku());
        assertEquals(uri(beach), photoUrl(item.getCustomizeProduct().getSpaces().get(0), 0));
    }

    /**
     * One photo on all four coasters: one design, ordered four times.
     */
    @Test
    public void coasterWithOnePhotoOnAllFourIsOneDesignForFour() throws Exception {
        // Set before the editor opens, for the test's one-photo-on-all-four case.
        PIO.getConfig().setCoastersType(1);
        String cat = picture("pictures/cat.png", Color.ORANGE, Color.BLACK);
        ActivityCustomizeProduct editor = openEditor(ActivityCustomizeProduct.class, Constants.ProductIds.COASTERS, "COASTER-SQ-4", cat);
        waitFor(() -> editor.getCustomizeView().getSpace().isFull());
        editor.findViewById(R.id.button_add_to_cart).performClick();
        waitFor(() -> editor.isFinishing());
        List<Space> coasters = ShoppingCartHelper.loadCart(context).getItems().get(0).getCustomizeProduct().getSpaces();
        assertEquals(1, coasters.size());
        // One design carries the quantity four instead of four separate spaces.
        assertEquals(4, coasters.get(0).getQuantity());
        assertEquals(uri(cat), photoUrl(coasters.get(0), 0));
    }

    // ---------------------------------------------------------------------------------------------

    /** Throw pillows: a front and a back page, laid out with one or two photos each. */
    private static final int TWO_PAGE_PRODUCT = ProductType.THROW_PILLOWS.getStagingId();
    private static final String TWO_PAGE_SKU = "PILLOW-16X16";
    private static final int PHONE_CASE = Constants.ProductIds.PHONE_CASES;
    /**
     * The case starts out matte; the custom colour test ends on matte again, so its SKU is this
     * one.
     */
    private static final String PHONE_CASE_SKU = "CASE-IP6-MATTE";
    private static final int MUG = Constants.ProductIds.MUG;
    private static final String MUG_SKU = "MUG-11OZ";
    private static final int POSTERS = ProductType.POSTERS.getStagingId();

    private static Intent openColours(ActivityCustomizeProduct editor) {
        editor.findViewById(R.id.textview_options).performClick();
        editor.findViewById(R.id.edit_tools_change_background).performClick();
        // The picker is started for a result; the intent is returned so the result can be handed
        // back to the editor with it.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(ActivityCaseColorStyle.class.getName(), pick.getComponent().getClassName());
        return pick;
    }

    private static int leftColour(Layer slot) {
        Bitmap bitmap = slot.getContainer().bitmap;
        // Taken one pixel in from the left edge, at half height.
        return bitmap.getPixel(1, bitmap.getHeight() / 2);
    }

    private static View stripTile(ActivityCustomizeProduct editor, int position) {
        // the strip's first tile adds photos
        return ((ViewGroup) ((ViewGroup) editor.findViewById(R.id.hlistview_photos)).getChildAt(0)).getChildAt(position + 1);
    }

    /**
     * Drags the photo at the position of the strip below the canvas onto a slot; returns its URL.
     */
    private String drag(ActivityCustomizeProduct editor, int position, Layer slot) {
        ViewGroup row = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.hlistview_photos)).getChildAt(0);
        // the strip's first tile adds photos
        View photo = row.getChildAt(position + 1).findViewById(R.id.image);
        float[] at = centre(editor.getCustomizeView(), slot);
        long time = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The first move goes 50 pixels up, out of the tile, before heading to the slot's centre.
        photo.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 10, -40, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, at[0], at[1], 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, at[0], at[1], 0));
        // Lets the drop and the work it posts finish before the adapter is read.
        idle();
        SelectedPhotosAdapter<?> photos = ReflectionHelpers.getField(editor, "photoAdapter");
        // The adapter, like the strip, starts with the add tile, so the photo is one further on.
        return ((GenericPhoto) photos.getItem(position + 1)).getImageUrl();
    }
}
