/*
 * Robolectric tests that drive a screen's ApiBatch against the test server from ScreenTestBase.
 * Before each test the screen's remote config is loaded on a separate thread and awaited, so a
 * country and currency are set. start registers the six product-screen requests on one batch and
 * load also waits for it to finish; the tests then check the parsed values, how often the server
 * saw each request, or which dialog a failure brings up.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static print.io.example.StartExample.waitFor;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import print.io.beans.Country;
import print.io.beans.Currency;
import print.io.beans.Product;
import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.CountriesResponse;
import print.io.beans.response.CurrenciesResponse;
import print.io.beans.response.ProductBuildInfoResponse;
import print.io.beans.response.ProductVariantsResponse;
import print.io.beans.response.ProductsResponse;
import print.io.beans.response.ShipPriceEstimateResponse;
import unnamed.ApiBatch;
import unnamed.ApiRequests;
import unnamed.InformationDialog;
import unnamed.RetryingRequest;
import unnamed.TryAgainDialog;

/**
 * A screen's batched API requests against the API replacement: results, currencies, the try-again
 * path and the response cache.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest extends ScreenTestBase {

    /**
     * Owns each batch and hosts the dialogs the tests look for.
     */
    private ActivitySideMenu screen;

    /** What one batch of the product screens brings. */
    private class Loaded {
        /**
         * Set only by the batch's onFinish; it stays false while a request has failed and not been
         * retried.
         */
        boolean finished;
        ProductsResponse products;
        ProductVariantsResponse variants;
        ShipPriceEstimateResponse estimate;
        ProductBuildInfoResponse buildInfo;
        CountriesResponse countries;
        CurrenciesResponse currencies;
    }

    @Before
    public void startScreen() throws Exception {
        screen = Robolectric.buildActivity(ActivitySideMenu.class).setup().get();
        // The screens load user info, countries and currencies first, off the main thread.
        Thread remoteConfig = new Thread(screen::loadRemoteConfig);
        remoteConfig.start();
        // Polls until the config thread has ended, so getCountry and getCurrency have values.
        waitFor(() -> !remoteConfig.isAlive());
    }

    @Test
    public void batchFetchesProductDataInTheChosenCurrency() throws Exception {
        assertEquals("US", screen.getCountry().getCode());
        assertEquals("USD", screen.getCurrency().getCode());
        // Defaults after the config load are US and USD, so these prices are in dollars.
        Loaded usd = load(61, "MUG-11OZ");
        assertTrue(usd.finished);
        Product mug = Product.findById(usd.products.getProducts(), 61);
        assertEquals("$12.99", mug.getPriceInfo().getFormattedPrice());
        assertEquals("$15.99", mug.getRetailPrice().getFormattedPrice());
        ProductVariant large = ProductVariant.findBySku(usd.variants.getProductVariants(), "MUG-15OZ");
        assertEquals(14.99, large.getPriceInfo().getPrice(), 0.001);
        assertEquals("5-7", usd.estimate.getEstShipDays());
        assertEquals("$4.99", usd.estimate.getMinPrice().getFormattedPrice());
        assertEquals(1, usd.buildInfo.getOptions().get(0).getSpaceResponses().get(0).getImageLayersCount());

        // After switching to EUR the same batch is run again; the values change (12.99 USD becomes
        // 11,95 €, formatted with a comma and a trailing sign), so the currency reaches the
        // requests rather than a cached answer being reused.
        assertTrue(screen.applyCurrency(Currency.findByCode(usd.currencies.getCurrencies(), "EUR")));
        Loaded eur = load(61, "MUG-11OZ");
        assertEquals("11,95 €", Product.findById(eur.products.getProducts(), 61).getPriceInfo().getFormattedPrice());
        assertEquals(13.79, ProductVariant.findBySku(eur.variants.getProductVariants(), "MUG-15OZ").getPriceInfo().getPrice(), 0.001);
        assertEquals("4,59 €", eur.estimate.getMinPrice().getFormattedPrice());
    }

    @Test
    public void failedCallOffersTryAgainAndTheRetryCompletesTheBatch() throws Exception {
        // The port is kept so the server can come back at the same address the screen sends to.
        int port = server.getPort();
        // With the server down every call fails, which brings up the try-again dialog.
        server.stop();
        final Loaded loaded = start(61, "MUG-11OZ");
        TryAgainDialog dialog = (TryAgainDialog) waitForDialog(TryAgainDialog.class);
        // The batch waits on the dialog and has not finished.
        assertFalse(loaded.finished);

        server.start(port);
        // Retrying once the server is back lets all six requests succeed and the batch finish.
        dialog.getView().findViewById(R.id.button_try_again).performClick();
        waitFor(() -> loaded.finished);
        assertNotNull(Product.findById(loaded.products.getProducts(), 61));
        assertEquals(1, loaded.buildInfo.getOptions().get(0).getSpaceResponses().get(0).getImageLayersCount());

        // An error status (no such product) is reported too, and the batch does not finish.
        Loaded missing = start(999, "MUG-11OZ");
        waitForDialog(InformationDialog.class);
        assertFalse(missing.finished);
        // The server recorded the request, so the failure came from its error status and not from
        // a lost connection.
        assertTrue(server.getRequests().contains("GET /products/999/variants"));
    }

    @Test
    public void cancellingTheFailedConfigLoadClosesTheScreenAndEndsTheWait() throws Exception {
        server.stop();
        // Without clearing, the config could be answered from the response cache and never reach
        // the stopped server.
        ApiRequests.clearCache();
        Thread remoteConfig = new Thread(screen::loadRemoteConfig);
        remoteConfig.start();
        TryAgainDialog dialog = (TryAgainDialog) waitForDialog(TryAgainDialog.class);
        // Cancel closes the screen and lets the blocked config thread return, so the wait below
        // ends.
        dialog.getView().findViewById(R.id.button_cancel).performClick();
        waitFor(() -> !remoteConfig.isAlive());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void freshCacheAnswersWithoutRequestAndCountryChangeAsksAgain() throws Exception {
        Loaded first = load(61, "MUG-11OZ");
        // One catalogue request; the exact-match count does not include the variants path.
        assertEquals(1, count("GET /products"));
        // The second batch is answered from the cache: it finishes and the counts stay at one.
        Loaded again = load(61, "MUG-11OZ");
        assertTrue(again.finished);
        assertEquals(1, count("GET /products"));
        assertEquals(1, count("GET /products/61/variants"));

        // A country change makes the catalogue be asked again (count 2), and the German estimate
        // differs.
        assertTrue(screen.applyCountry(Country.findByCode(first.countries.getCountries(), "DE")));
        Loaded germany = load(61, "MUG-11OZ");
        assertEquals(2, count("GET /products"));
        assertEquals("7-11", germany.estimate.getEstShipDays());
    }

    /**
     * Starts one batch as the product screens do: the catalogue, one product's variants and
     * shipping estimate, a variant's build info, countries and currencies.
     */
    private Loaded start(int productId, String sku) {
        // Returns before any answer arrives; the callbacks fill this object later.
        final Loaded loaded = new Loaded();
        ApiBatch batch = new ApiBatch(screen) {

            @Override
            public void onFinish() {
                loaded.finished = true;
            }

            // Nothing to record; the tests only check finished.
            @Override
            public void onCancel() {
            }
        };
        ApiRequests.getAllProducts(batch, screen, new RetryingRequest<ProductsResponse>() {

            @Override
            public void onResponse(ProductsResponse result) {
                loaded.products = result;
            }
        });
        ApiRequests.getProductVariants(productId, batch, screen, new RetryingRequest<ProductVariantsResponse>() {

            @Override
            public void onResponse(ProductVariantsResponse result) {
                loaded.variants = result;
            }
        });
        ApiRequests.getShipPriceEstimate(productId, batch, screen, new RetryingRequest<ShipPriceEstimateResponse>() {

            @Override
            public void onResponse(ShipPriceEstimateResponse result) {
                loaded.estimate = result;
            }
        });
        ApiRequests.getProductBuildInfo(sku, batch, screen, new RetryingRequest<ProductBuildInfoResponse>() {

            @Override
            public void onResponse(ProductBuildInfoResponse result) {
                loaded.buildInfo = result;
            }
        });
        ApiRequests.getAllCountries(batch, screen, new RetryingRequest<CountriesResponse>() {

            @Override
            public void onResponse(CountriesResponse result) {
                loaded.countries = result;
            }
        });
        ApiRequests.getAllCurrencies(batch, screen, new RetryingRequest<CurrenciesResponse>() {

            @Override
            public void onResponse(CurrenciesResponse result) {
                loaded.currencies = result;
            }
        });
        // Started only after all six requests have been added to the batch.
        batch.start();
        return loaded;
    }

    private Loaded load(int productId, String sku) throws Exception {
        final Loaded loaded = start(productId, sku);
        waitFor(() -> loaded.finished);
        return loaded;
    }

    /**
     * Counts exact matches in the server's request log, so "GET /products" and "GET
     * /products/61/variants" are told apart.
     */
    private int count(String request) {
        return Collections.frequency(server.getRequests(), request);
    }

    private Fragment waitForDialog(final Class<?> type) throws Exception {
        // The lambda cannot assign a local, so the found fragment is passed out through this list.
        final List<Fragment> found = new ArrayList<Fragment>();
        waitFor(() -> {
            // Dialogs are shown under the ActivitySideMenu class name as tag; the poll ends once
            // the fragment there is of the asked type.
            Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag(ActivitySideMenu.class.getName());
            if (type.isInstance(fragment)) {
                found.add(fragment);
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }
}
