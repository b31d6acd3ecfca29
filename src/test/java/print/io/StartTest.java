package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static print.io.example.StartExample.shownRows;
import static print.io.example.StartExample.waitFor;
import static print.io.example.StartExample.openNext;
import static print.io.example.StartExample.open;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import print.io.piopublic.ProductType;
import print.io.piopublic.Screen;
import print.io.piopublic.ScreenVersion;

/**
 * The host opens the SDK: the products screen of either version lists the replacement's
 * products, and a product set by the app opens straight on top of it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ScreenTestBase {

    @Test
    public void hostOpensTheProductsOrAProduct() throws Exception {
        // A jump to a screen that cannot be opened directly is ignored.
        PIO.getConfig().setJumpToScreen(Screen.OPTIONS);
        // With the jump ignored, the host's start opens the plain products screen of the default
        // version.
        Activity products = startSdk().get();
        assertEquals(ActivityProducts.class, products.getClass());
        // The featured products of the replacement's catalogue come first, the others after them.
        List<String> names = productNames(products, R.id.listview_product);
        // The names list is also the failure message, so a wrong order prints every name shown.
        assertEquals(names.toString(), Arrays.asList("Mugs", "Phone Cases", "Framed Prints", "Layflat Photobooks"), names.subList(0, 4));
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Coasters", "Posters", "Stickers")));
        // The first row shows its name and its price in the user's currency.
        View row = ((ListView) products.findViewById(R.id.listview_product)).getChildAt(0);
        assertEquals("Mugs", ((TextView) row.findViewById(R.id.textview_product_name)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.textview_starting_at)).getText().toString().contains("$"));

        // The jump is cleared so the second start opens the products screen, not the options
        // screen.
        PIO.getConfig().setJumpToScreen(null);
        PIO.getConfig().setScreenVersion(ScreenVersion.V_2);
        Activity productsV2 = startSdk().get();
        assertEquals(ActivityProductsV2.class, productsV2.getClass());
        // Both versions must show the same names in the same order.
        assertEquals(names, productNames(productsV2, R.id.listview_product));

        PIO.getConfig().setScreenVersion(ScreenVersion.V_1);
        PIO.getConfig().setProductFromApp(ProductType.MUGS);
        PIO.start(host);
        // The product opens on top of the products screen (the last one started is the top one).
        Intent product = shadowOf(host).getNextStartedActivity();
        // Each call removes the most recently started intent, so this second call gets the
        // products screen. Swapping the two calls swaps the expected classes.
        assertEquals(ActivityProducts.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ActivityProductDetails.class.getName(), product.getComponent().getClassName());
        // The -1 default makes the check fail when the extra is absent; 61 is also the id the
        // first row sends in the cart test below.
        assertEquals(61, product.getIntExtra("PRODUCT_ID", -1));
        Activity details = open(product).get();
        TextView name = (TextView) details.findViewById(R.id.textview_product_name);
        // The product's name is filled in after the screen opens, so it is polled.
        waitFor(() -> "Mugs".contentEquals(name.getText()));
    }

    @Test
    public void jumpToTheCartAndSkipDisabledScreens() throws Exception {
        // The second screen named opens underneath the first.
        PIO.getConfig().setJumpToScreen(Screen.SHOPPING_CART, Screen.PRODUCTS);
        PIO.getConfig().setDisabledScreens(Arrays.asList(Screen.PRODUCT_DETAILS, Screen.OPTIONS));
        PIO.start(host);
        // The cart opens on top of the products screen.
        assertEquals(ActivityShoppingCart.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // Only the cart's intent was taken off the stack, so the next one is the products screen.
        Activity products = openNext(host).get();
        assertEquals(ActivityProducts.class, products.getClass());
        // The rows arrive after the screen opens, so clicking before they show would find no
        // child.
        waitFor(() -> shownRows(products.getWindow().getDecorView()) > 0);
        // With details and options disabled, a product opens photo selection straight away.
        ListView list = (ListView) products.findViewById(R.id.listview_product);
        list.performItemClick(list.getChildAt(0), 0, 0);
        IntentForResult next = shadowOf(products).getNextStartedActivityForResult();
        assertEquals(ActivityImageUpload.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(61, next.intent.getIntExtra("PRODUCT_ID", -1));
        // Defaults to false, so the extra must be present and true.
        assertTrue(next.intent.getBooleanExtra("PRODUCT_OPTIONS_SKIPPED", false));
    }
}
