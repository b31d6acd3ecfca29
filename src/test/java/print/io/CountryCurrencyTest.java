/*
 * Steps through the country and currency screens the products screen starts for a result, then
 * checks that the products screen shows the new country and prices in the new currency. The test
 * drives the activity life cycle by hand: the products activity is paused and stopped while the
 * picker screens run, each result is handed back to it, and it is then restarted, which is when it
 * reloads. searchedPrice reads a price through the side menu's search before and after the change.
 * A separate test filters the searchable adapter on Cyrillic labels.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static print.io.example.StartExample.waitFor;
import static print.io.example.StartExample.open;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import print.io.beans.Product;
import unnamed.SearchableArrayAdapter;
import unnamed.SearchableArrayAdapter.LabeledItem;

/**
 * Choosing the shipping country and the currency from the side menu: the products screen shows
 * the new country and reloads its prices in the new currency.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryCurrencyTest extends ScreenTestBase {

    @Test
    public void pricesFollowTheChosenCountryAndCurrency() throws Exception {
        // The controller is kept so the products activity can later be paused, stopped and
        // restarted as on a device.
        ActivityController<? extends Activity> productsController = startSdk();
        Activity products = productsController.get();
        TextView shippingTo = (TextView) products.findViewById(R.id.textview_country_drop_down);
        assertEquals("Shipping to: UNITED STATES", shippingTo.getText().toString());
        // The price is passed as the message, so a failure shows what was read.
        assertTrue(firstPrice(products), firstPrice(products).contains("$"));
        assertTrue(searchedPrice(products, "mug").contains("$"));

        products.findViewById(R.id.layout_change_country).performClick();
        IntentForResult countryRequest = shadowOf(products).getNextStartedActivityForResult();
        assertEquals(49156, countryRequest.requestCode);
        // The products screen is stopped while the country screen runs, as it would be underneath
        // it.
        productsController.pause().stop();
        Activity countries = open(countryRequest.intent).get();
        ListView countryList = (ListView) countries.findViewById(R.id.listview_countries);
        // The country list gets its adapter only once the countries are loaded.
        waitFor(() -> countryList.getAdapter() != null);
        EditText search = (EditText) countries.findViewById(R.id.edittext_search_country);
        // The search ignores case.
        search.setText("STATES");
        waitFor(() -> countryList.getAdapter().getCount() == 1);
        assertEquals("United States", label(countryList, 0));
        search.setText("germ");
        waitFor(() -> countryList.getAdapter().getCount() == 1 && "Germany".equals(label(countryList, 0)));
        // Choosing a country finishes the screen with RESULT_OK.
        countryList.performItemClick(countryList.getAdapter().getView(0, null, countryList), 0, 0);
        assertTrue(countries.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(countries).getResultCode());
        // The result goes back with no data, so the products screen cannot take the country from
        // it.
        shadowOf(products).receiveResult(countryRequest.intent, Activity.RESULT_OK, null);

        products.findViewById(R.id.layout_change_currency).performClick();
        IntentForResult currencyRequest = shadowOf(products).getNextStartedActivityForResult();
        assertEquals(49155, currencyRequest.requestCode);
        Activity currencies = open(currencyRequest.intent).get();
        ListView currencyList = (ListView) currencies.findViewById(R.id.listview_currencies);
        waitFor(() -> currencyList.getAdapter() != null);
        // A search that matches nothing shows an empty list.
        ((EditText) currencies.findViewById(R.id.edittext_search_currency)).setText("xyz");
        // The currency search is checked for an empty result before a real one is picked.
        waitFor(() -> currencyList.getAdapter().getCount() == 0);
        pickCurrency(currencies, "eur");
        assertTrue(currencies.isFinishing());
        shadowOf(products).receiveResult(currencyRequest.intent, Activity.RESULT_OK, null);

        // Back on the products: reloaded for Germany, priced in euros.
        productsController.restart().start().resume();
        // The reload is asynchronous, so the wait covers both the country label and a euro price
        // on the first row.
        waitFor(() -> "Shipping to: GERMANY".contentEquals(shippingTo.getText()) && firstPrice(products).contains("€"));
        assertEquals("€", ((TextView) products.findViewById(R.id.text_view_change_currency)).getText().toString().trim());
        // The side menu's search finds the products as reloaded.
        assertTrue(searchedPrice(products, "mug").contains("€"));
    }

    /**
     * Searches the side menu for the one product matching the text and ends the search; answers
     * the product's price.
     */
    private static String searchedPrice(Activity products, String text) throws Exception {
        ((EditText) products.findViewById(R.id.edittext_search_side_menu_button)).setText(text.substring(0, 1));
        ListView found = (ListView) products.findViewById(R.id.list_view_side_menu);
        EditText search = (EditText) products.findViewById(R.id.edittext_search1);
        search.setText(text);
        waitFor(() -> found.getAdapter().getCount() == 1);
        // The price comes from the Product behind the single match, not from the row's text.
        String price = ((Product) found.getAdapter().getItem(0)).getPriceInfo().getFormattedPrice();
        // Clearing the search ends it, which brings the side menu back for the next search.
        search.setText("");
        return price;
    }

    @Test
    public void searchFindsOnlyTheLabelsHoldingTheText() throws Exception {
        // LabeledItem has a single method, so each label is given as a lambda.
        List<LabeledItem> names = new ArrayList<LabeledItem>(Arrays.asList(() -> "Россия", () -> "Украина"));
        SearchableArrayAdapter adapter = new SearchableArrayAdapter(context, R.layout.list_item_choose_country, names);
        // Filtering runs asynchronously, hence the wait; the match is on part of a non-Latin
        // label.
        adapter.getFilter().filter("Рос");
        waitFor(() -> adapter.getCount() == 1);
        assertEquals("Россия", adapter.getItem(0).getLabel());
    }

    private static String label(ListView list, int position) {
        return ((LabeledItem) list.getAdapter().getItem(position)).getLabel();
    }

    private static String firstPrice(Activity products) {
        View row = ((ListView) products.findViewById(R.id.listview_product)).getChildAt(0);
        // Before the list is laid out there is no first row; an empty string then makes the waits
        // keep polling instead of throwing.
        return row == null ? "" : ((TextView) row.findViewById(R.id.textview_starting_at)).getText().toString();
    }
}
