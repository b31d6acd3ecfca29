/*
 * Drives the SDK's options screen under Robolectric, from the host's start to the screen it opens
 * for a result. openOptions sets the product, starts the SDK on the host, picks the details screen
 * out of the intents the host started, and taps "Create it" until the options activity is started.
 * It then builds that activity, keeps its controller in `shown` and waits for the steps container
 * to fill. Tests read the offered titles and step titles by walking the container's view tree, tap
 * items by title and layouts by grid position, idling the main looper after each tap, and finally
 * check the started intent's extras.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static print.io.example.StartExample.open;
import static print.io.example.StartExample.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import print.io.piopublic.ProductType;

/**
 * Choosing a product's options step by step, from the host's start through the product details to
 * the options screen, on the replacement's catalogue: a size-only product, one with material and
 * size, a pillow with a front and a back layout, and a phone case by its model.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductOptionsTest extends ScreenTestBase {

    /**
     * Controller of the options screen that openOptions last built; null until openOptions runs,
     * and used to send the running screen a new intent.
     */
    private ActivityController<ActivityCustomSteps> shown;

    @Test
    public void sizeOnlyProductTakesASizeThenALayout() throws Exception {
        ActivityCustomSteps options = openOptions(ProductType.ACRYLIC_TRAYS);
        assertEquals(Arrays.asList("8x10", "11x14", "16x20"), offered(options));

        choose(options, "11x14");
        // layouts waits, so this also proves that choosing the size loads the variant's layouts.
        GridView layouts = layouts(options);
        assertEquals(2, layouts.getCount());
        // Once a size is chosen, the page's first step title is the layout step's.
        assertEquals("Step 2: Choose the layout", stepTitles(options).get(0));

        // Back shows the sizes again; another size leads to the layouts again.
        options.findViewById(R.id.button_back).performClick();
        // While a later step shows, Back returns to the first step instead of finishing the
        // screen.
        assertFalse(options.isFinishing());
        assertEquals(Arrays.asList("Step 1: Choose the size"), stepTitles(options));
        choose(options, "16x20");
        chooseLayout(options, 1);

        assertNextScreen(options, 115, "TRAY-16X20", "Duo");
    }

    @Test
    public void materialAndSizeOfferOnlyTheSizesMadeInThatMaterial() throws Exception {
        ActivityCustomSteps options = openOptions(ProductType.DOG_BEDS);
        // One group a material, one item a size that exists in it: no 40x50 in canvas.
        assertEquals(Arrays.asList("18x28", "30x40", "40x50", "18x28", "30x40"), offered(options));

        choose(options, "30x40");
        layouts(options);
        // Unlike the Back button in the tray test, the system back press is used here, and it must
        // also remove the layout grid.
        options.onBackPressed();
        assertNull(findGrid(options));
        choose(options, "40x50");
        chooseLayout(options, 0);

        assertNextScreen(options, 1136, "DOGBED-FLEECE-40X50", "Single");
    }

    @Test
    public void aNewIntentShowsItsOwnProductsOptions() throws Exception {
        ActivityCustomSteps options = openOptions(ProductType.ACRYLIC_TRAYS);
        // The new intent differs only in PRODUCT_ID, so the page must reload for that product;
        // waitFor is used because the offered list changes only after the reload.
        shown.pause().newIntent(new Intent(options.getIntent()).putExtra("PRODUCT_ID", 1136)).resume();
        waitFor(() -> offered(options).equals(Arrays.asList("18x28", "30x40", "40x50", "18x28", "30x40")));
    }

    @Test
    public void pillowTakesFabricTypeAndSizeThenAFrontAndABackLayout() throws Exception {
        ActivityCustomSteps options = openOptions(ProductType.THROW_PILLOWS);
        assertEquals(Arrays.asList("Poplin", "Canvas"), offered(options));

        // Canvas comes only square and small.
        choose(options, "Canvas");
        // The chosen fabric's sizes are appended after the two fabrics, so each fabric choice
        // rebuilds the size group.
        assertEquals(Arrays.asList("Poplin", "Canvas", "16x16"), offered(options));
        choose(options, "Poplin");
        assertEquals(Arrays.asList("Poplin", "Canvas", "16x16", "20x20", "12x20"), offered(options));
        choose(options, "12x20");

        chooseLayout(options, 1);
        // Choosing the front layout adds the back-layout step, so both layout step titles show
        // together.
        assertEquals(Arrays.asList("Step 3: Choose the front layout", "Step 4: Choose the back layout"), stepTitles(options));
        options.onBackPressed();
        assertNull(findGrid(options));
        choose(options, "12x20");
        // The front layout is chosen first and the back second, which sets the order of the layout
        // names checked below.
        chooseLayout(options, 1);
        chooseLayout(options, 0);

        assertNextScreen(options, 94, "PILLOW-LUMBAR-12X20", "Two Photos", "One Photo");
    }

    @Test
    public void phoneCaseOffersTheModelsMadeInTheFirstStyle() throws Exception {
        ActivityCustomSteps options = openOptions(ProductType.PHONE_CASES);
        // The Nexus 5 case comes only glossy; the style is chosen later, so matte is assumed. The
        // first model is chosen at once and its layouts show beside the models.
        waitFor(() -> findGrid(options) != null);
        assertEquals(Arrays.asList("Galaxy S5", "iPhone 6"), offered(options));

        choose(options, "iPhone 6");
        chooseLayout(options, 1);

        assertNextScreen(options, 57, "CASE-IP6-MATTE", "Two Photos");
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * The host starts the SDK on the product; its details screen's "Create it" opens the options.
     */
    private ActivityCustomSteps openOptions(ProductType product) throws Exception {
        PIO.getConfig().setProductFromApp(product);
        PIO.start(host);
        // The details screen starts on top of the products screen: the one with the product.
        Intent detailsIntent = null;
        // Drains every activity the host started and keeps the last one that carries PRODUCT_ID;
        // if none carries it, detailsIntent stays null.
        for (Intent next; (next = shadowOf(host).getNextStartedActivity()) != null; ) {
            detailsIntent = next.hasExtra("PRODUCT_ID") ? next : detailsIntent;
        }
        Activity details = open(detailsIntent).visible().get();
        final Intent[] started = new Intent[1];
        // The button may appear only after the details load, so each poll looks it up again and
        // taps it if present; started is a one-element array so the lambda can store the intent it
        // finds.
        waitFor(() -> {
            View create = details.findViewById(R.id.button_create_it);
            if (create != null) {
                create.performClick();
            }
            return (started[0] = shadowOf(details).getNextStartedActivity()) != null;
        });
        assertEquals(ActivityCustomSteps.class.getName(), started[0].getComponent().getClassName());

        shown = Robolectric.buildActivity(ActivityCustomSteps.class, started[0]).setup().visible();
        final ActivityCustomSteps options = shown.get();
        // The steps are added after the activity is set up, so the helpers below would find
        // nothing until the container has children.
        waitFor(() -> container(options).getChildCount() > 0);
        return options;
    }

    private static void assertNextScreen(ActivityCustomSteps options, int productId, String sku, String... layouts) throws Exception {
        // One-element array so the polling lambda can hand the intent it found back to the
        // asserts.
        final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (next[0] = shadowOf(options).getNextStartedActivityForResult()) != null);
        assertEquals(49153, next[0].requestCode);
        assertEquals(productId, next[0].intent.getIntExtra("PRODUCT_ID", -1));
        assertEquals(sku, next[0].intent.getStringExtra("PRODUCT_VARIANT_SKU"));
        // The layout names must match the vararg in the order the layouts were chosen, e.g. front
        // "Two Photos" before back "One Photo".
        assertEquals(Arrays.asList(layouts), next[0].intent.getStringArrayListExtra("PRODUCT_BUILD_OPTION_NAMES"));
    }

    private static LinearLayout container(Activity options) {
        return (LinearLayout) options.findViewById(R.id.linerlayout_steps_container);
    }

    /**
     * The titles of the items the page offers, in order.
     */
    private static List<String> offered(Activity options) {
        List<String> titles = new ArrayList<String>();
        // items returns the tappable views in depth-first order, so the titles follow the page's
        // layout order.
        for (View item : items(container(options), new ArrayList<View>())) {
            titles.add(((TextView) item.findViewById(R.id.textview_title)).getText().toString());
        }
        return titles;
    }

    private static List<View> items(View view, List<View> found) {
        // A view counts as an item when it has a click listener and holds a title view; the search
        // stops there, so a title inside an item is not counted again.
        if (view.hasOnClickListeners() && view.findViewById(R.id.textview_title) != null) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                items(group.getChildAt(i), found);
            }
        }
        return found;
    }

    /**
     * Taps the item with the title (the last one, when a page offers it twice).
     */
    private static void choose(Activity options, String title) {
        View chosen = null;
        // No break: every match overwrites chosen, so the last one wins; in the dog-bed list
        // "30x40" appears twice and the second group's item is tapped.
        for (View item : items(container(options), new ArrayList<View>())) {
            if (title.equals(((TextView) item.findViewById(R.id.textview_title)).getText().toString())) {
                chosen = item;
            }
        }
        // The title is the failure message, naming the item that was not offered.
        assertNotNull(title, chosen);
        chosen.performClick();
        // Runs the work the click posted, so the next page state is built before the caller
        // inspects it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> stepTitles(Activity options) {
        List<String> titles = new ArrayList<String>();
        collectTitles(container(options), titles);
        return titles;
    }

    private static void collectTitles(View view, List<String> titles) {
        // Matches by id and does not descend into the title view itself.
        if (view.getId() == R.id.textview_step_title) {
            titles.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTitles(((ViewGroup) view).getChildAt(i), titles);
            }
        }
    }

    /**
     * The last layout grid on the page, once the variant's layouts have loaded.
     */
    private static GridView layouts(final Activity options) throws Exception {
        // waitFor polls until a grid exists; the grid is then looked up again because the lambda
        // cannot return it.
        waitFor(() -> findGrid(options) != null);
        return findGrid(options);
    }

    private static GridView findGrid(Activity options) {
        List<View> grids = new ArrayList<View>();
        collectGrids(container(options), grids);
        // The last grid is the newest step's, e.g. the pillow's back-layout grid once a front
        // layout is chosen.
        return grids.isEmpty() ? null : (GridView) grids.get(grids.size() - 1);
    }

    private static void collectGrids(View view, List<View> grids) {
        // A GridView is also a ViewGroup; it is checked first so its own children are not
        // searched.
        if (view instanceof GridView) {
            grids.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectGrids(((ViewGroup) view).getChildAt(i), grids);
            }
        }
    }

    private static void chooseLayout(Activity options, int position) throws Exception {
        GridView grid = layouts(options);
        // The item view is a fresh one from the adapter, and its id is passed as the position.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
