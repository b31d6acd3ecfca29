package print.io;

import android.widget.ListAdapter;

import java.util.List;

import print.io.beans.Currency;
import print.io.beans.response.CurrenciesResponse;

import unnamed.ApiBatch;
import unnamed.ApiRequests;
import unnamed.CurrencyListAdapter;
import unnamed.RetryingRequest;

/**
 * Lists the currencies prices can be shown in, with a search field. Picking one makes it the
 * currency of the prices and of the cart, and closes the screen with RESULT_OK.
 */
public class ActivityCurrency extends ActivitySearchableList<Currency> {

    public ActivityCurrency() {
        super(R.layout.activity_currency, R.id.listview_currencies, R.id.edittext_search_currency, "Currency");
    }

    @Override
    void apply(Currency currency) {
        applyCurrency(currency);
    }

    @Override
    void request(ApiBatch batch) {
        ApiRequests.getAllCurrencies(batch, this, new RetryingRequest<CurrenciesResponse>() {
            @Override
            public void onResponse(CurrenciesResponse response) {
                // The response list is used as returned, because it already has the element type
                // of items.
                items = response.getCurrencies();
            }
        });
    }

    @Override
    ListAdapter createAdapter(List<Currency> currencies) {
        return new CurrencyListAdapter(this, currencies);
    }
}
