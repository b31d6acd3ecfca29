package print.io;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static print.io.example.StartExample.openNext;
import static print.io.example.StartExample.shownRows;
import static print.io.example.StartExample.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import apiserver.ApiServer;
import print.io.beans.CustomizeProduct;
import print.io.beans.Product;
import print.io.beans.cart.CartItem;
import print.io.beans.cart.ShoppingCart;
import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductBuildInfoResponse;
import print.io.example.HostActivity;
import unnamed.ApiRequests;
import unnamed.ShoppingCartHelper;

/**
 * Starts the API replacement and a host activity for each test, with the SDK's config back at
 * its defaults and pointed at the replacement.
 */
public abstract class ScreenTestBase {

    protected final Context context = RuntimeEnvironment.getApplication();
    protected ApiServer server;
    protected Activity host;

    @Before
    public void startServerAndHost() throws IOException {
        server = new ApiServer().start(0);
        // The config outlives each test, so defaults are restored first and the overrides follow
        // them.
        PIO.getConfig().loadDefaults();
        PIO.getConfig().setApiUrl(server.getUrl());
        PIO.getConfig().setHostAppActivity(HostActivity.class.getName());
        // Clears answers cached from an earlier test's server.
        ApiRequests.clearCache();
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The cart lives on in memory from one test to the next: each starts empty.
        saveCart();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The host starts the SDK; its first screen opens, learns the user's country and shows its rows.
     */
    protected ActivityController<? extends Activity> startSdk() throws Exception {
        PIO.start(host);
        ActivityController<? extends Activity> first = openNext(host);
        waitFor(() -> shownRows(first.get().getWindow().getDecorView()) > 0);
        return first;
    }

    /**
     * The next screen the activity starts, once it has started one.
     */
    protected static Intent waitForNext(Activity from) throws Exception {
        Intent[] started = new Intent[1];
        // Taking the intent removes it, so a later call sees only what starts afterwards.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Types the search into the currency list once it is filled and taps the one currency found.
     */
    protected static void pickCurrency(Activity currencies, String search) throws Exception {
        ListView list = (ListView) currencies.findViewById(R.id.listview_currencies);
        waitFor(() -> list.getAdapter() != null);
        ((EditText) currencies.findViewById(R.id.edittext_search_currency)).setText(search);
        // Times out unless the search narrows the list to exactly one currency.
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    /**
     * Clicks the view showing the text, or the row holding it, in the screen or its side menu.
     */
    protected static void clickText(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    protected static void clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("No view shows " + text);
        }
        // Climbs to the nearest ancestor with a click listener. If none has one, the outermost
        // ancestor is clicked.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View findText(View view, String text) {
        // The first match in depth-first order is used.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static List<String> productNames(Activity screen, int listId) {
        Adapter adapter = ((AdapterView<?>) screen.findViewById(listId)).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The list's adapter must hold Product items, or the cast fails.
            names.add(((Product) adapter.getItem(i)).getName());
        }
        return names;
    }

    /**
     * The replacement's answer to a GET of path.
     */
    protected JSONObject get(String path) throws Exception {
        try (InputStream in = new URL(server.getUrl() + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * The replacement's product productId as it lists it.
     */
    protected JSONObject product(int productId) throws Exception {
        JSONArray products = get("products?countryCode=US&currencyCode=USD&languageCode=en").getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getInt("id") == productId) {
                return products.getJSONObject(i);
            }
        }
        // Null when the replacement does not list the product.
        return null;
    }

    /**
     * A cart item of the replacement's product: its first variant sold as sku, with an empty
     * design of designSku's layout, priced at an old 1.00.
     */
    protected CartItem cartItem(int productId, String sku, String designSku, int quantity, String preview) throws Exception {
        // The SKU is overwritten, so an item may carry a SKU the replacement no longer sells.
        JSONObject variant = get("products/" + productId + "/variants?countryCode=US&currencyCode=USD").getJSONArray("productVariants").getJSONObject(0);
        variant.put("sku", sku);
        // The design is built from the first build option of designSku, which may differ from sku.
        CustomizeProduct design = new CustomizeProduct(new ProductBuildInfoResponse(get("variants/" + designSku + "/build-info")).getOptions().get(0));
        return new CartItem(new Product(product(productId)), new ProductVariant(variant), design, -2, preview, quantity, 1.0, 1);
    }

    /**
     * A 40×30 picture in the app's files of equal upright stripes of the colours, a PNG or a JPEG
     * by its name's ending; answers its path.
     */
    protected String picture(String name, Color... stripes) throws IOException {
        return picture(new File(context.getFilesDir(), name), stripes);
    }

    protected static String picture(File file, Color... stripes) throws IOException {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        for (int i = 0; i < stripes.length; i++) {
            graphics.setColor(stripes[i]);
            // Integer division spreads the remainder over the stripes. With three stripes the
            // edges are 0, 13, 26 and 40, and the widths are 13, 13 and 14, so all 40 columns are
            // covered.
            graphics.fillRect(40 * i / stripes.length, 0, 40 * (i + 1) / stripes.length - 40 * i / stripes.length, 30);
        }
        graphics.dispose();
        file.getParentFile().mkdirs();
        // Any name not ending in .png is written as JPEG. ImageIO.write answers false when it has
        // no writer for the format.
        assertTrue(ImageIO.write(image, file.getName().endsWith(".png") ? "png" : "jpg", file));
        return file.getPath();
    }

    protected static String uri(String path) {
        return Uri.fromFile(new File(path)).toString();
    }

    protected static void idle() {
        // Moves the main looper's clock 20 ms ahead, running what was posted within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * With no items this saves an empty cart, replacing whatever was stored.
     */
    protected void saveCart(CartItem... items) {
        ShoppingCart cart = new ShoppingCart();
        for (CartItem item : items) {
            cart.addItem(item);
        }
        ShoppingCartHelper.saveCart(host, cart);
    }
}
