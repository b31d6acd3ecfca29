package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static print.io.example.StartExample.waitFor;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import print.io.piopublic.ProductType;

/**
 * Browsing: the featured list, all products, a category, and a search from the side menu; the
 * products a host makes available.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends ScreenTestBase {

    /**
     * Browses the products screen from featured to all, one category, back to all, and then
     * through a side menu search.
     */
    @Test
    public void featuredAllCategoryAndSearch() throws Exception {
        Activity products = startSdk().get();
        List<String> featured = productNames(products, R.id.listview_product);

        // All products: the grid holds the same products.
        products.findViewById(R.id.imageview_toggle_featured_all_products).performClick();
        assertTrue(products.findViewById(R.id.gridview_product).isShown());
        List<String> all = productNames(products, R.id.gridview_product);
        // Equal size plus containment checks that the grid holds the featured products in any
        // order.
        assertEquals(featured.size(), all.size());
        assertTrue(all.containsAll(featured));

        // A category from the drop-down narrows the grid to its products.
        products.findViewById(R.id.layout_categories).performClick();
        clickText(products, "Prints & Magnets");
        assertEquals(Arrays.asList("Metal Magnets", "Stickers"), productNames(products, R.id.gridview_product));
        products.findViewById(R.id.layout_categories).performClick();
        clickText(products, "All");
        // Comparing whole lists means "All" must bring the grid back in the same order as before.
        assertEquals(all, productNames(products, R.id.gridview_product));

        // Typing in the side menu's search field swaps the menu for the matching products; a
        // search that matches nothing shows an empty list.
        ((EditText) products.findViewById(R.id.edittext_search_side_menu_button)).setText("m");
        // The first field only opens the search; the results are read from the second field's
        // list.
        assertFalse(products.findViewById(R.id.scroll_view_side_menu).isShown());
        ListView found = (ListView) products.findViewById(R.id.list_view_side_menu);
        EditText search = (EditText) products.findViewById(R.id.edittext_search1);
        search.setText("mugz");
        // Filtering finishes later, so the count is polled. The non-matching text first proves the
        // empty case.
        waitFor(() -> found.getAdapter().getCount() == 0);
        search.setText("mug");
        waitFor(() -> found.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Mugs"), productNames(products, R.id.list_view_side_menu));
        // A fresh row built with no recycled view stands in for the tapped row.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        IntentForResult opened = shadowOf(products).getNextStartedActivityForResult();
        assertEquals(ActivityProductDetails.class.getName(), opened.intent.getComponent().getClassName());
        // The -1 default makes a missing extra fail the check.
        assertEquals(61, opened.intent.getIntExtra("PRODUCT_ID", -1));
        assertEquals(49153, opened.requestCode);
    }

    @Test
    public void aHostThatMakesTwoProductsAvailableSeesThoseTwo() throws Exception {
        // This is set before the SDK starts. The list must show just these two products, in this
        // order.
        PIO.getConfig().setAvailableProducts(Arrays.asList(ProductType.MUGS, ProductType.COASTERS));
        Activity products = startSdk().get();
        assertEquals(Arrays.asList("Mugs", "Coasters"), productNames(products, R.id.listview_product));
    }
}
