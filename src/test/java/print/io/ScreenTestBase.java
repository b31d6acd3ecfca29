package print.io;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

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

    protected ApiServer server;
    protected Activity host;

    @Before
    public void startServerAndHost() throws IOException {
        server = new ApiServer().start(0);
        PIO.getConfig().loadDefaults();
        PIO.getConfig().setApiUrl(server.getUrl());
        PIO.getConfig().setHostAppActivity(HostActivity.class.getName());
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
     * Clicks the view showing the text, or the row holding it, in the screen or its side menu.
     */
    protected static void clickText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("No view shows " + text);
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View findText(View view, String text) {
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
        return null;
    }

    /**
     * A cart item of the replacement's product: its first variant sold as sku, with an empty
     * design of designSku's layout, priced at an old 1.00.
     */
    protected CartItem cartItem(int productId, String sku, String designSku, int quantity, String preview) throws Exception {
        JSONObject variant = get("products/" + productId + "/variants?countryCode=US&currencyCode=USD").getJSONArray("productVariants").getJSONObject(0);
        variant.put("sku", sku);
        CustomizeProduct design = new CustomizeProduct(new ProductBuildInfoResponse(get("variants/" + designSku + "/build-info")).getOptions().get(0));
        return new CartItem(new Product(product(productId)), new ProductVariant(variant), design, -2, preview, quantity, 1.0, 1);
    }

    protected void saveCart(CartItem... items) {
        ShoppingCart cart = new ShoppingCart();
        for (CartItem item : items) {
            cart.addItem(item);
        }
        ShoppingCartHelper.saveCart(host, cart);
    }
}
