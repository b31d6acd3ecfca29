package print.io;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import print.io.beans.Currency;
import print.io.beans.response.CurrenciesResponse;

import unnamed.Analytics;
import unnamed.ApiBatch;
import unnamed.ApiRequests;
import unnamed.CurrencyListAdapter;
import unnamed.DialogHelper;
import unnamed.RetryingRequest;

/**
 * Lists the currencies prices can be shown in, with a search field. Picking one makes it the
 * currency of the prices and of the cart, and closes the screen with RESULT_OK.
 */
public class ActivityCurrency extends ActivitySideMenu {

    private ListView currencyList;
    private ApiBatch currenciesBatch;
    private List<Currency> currencies;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void onClickBack(View v) {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency);

        currencyList = (ListView) findViewById(R.id.listview_currencies);
        currencyList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                applyCurrency((Currency) parent.getItemAtPosition(position));
                setResult(RESULT_OK);
                onBackPressed();
            }
        });

        ((EditText) findViewById(R.id.edittext_search_currency)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (currencyList.getAdapter() != null) {
                    ((CurrencyListAdapter) currencyList.getAdapter()).getFilter().filter(s);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (currenciesBatch != null) {
            currenciesBatch.cancel();
        }
    }

    /**
     * The currencies are fetched on every resume until a list is shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Analytics.sendScreenView(this, "Currency");
        if (currencyList.getAdapter() == null) {
            currenciesBatch = new ApiBatch(this) {
                @Override
                public void onFinish() {
                    if (currencies == null || currencies.isEmpty()) {
                        DialogHelper.showApiErrorDialog(ActivityCurrency.this);
                    } else {
                        currencyList.setAdapter(new CurrencyListAdapter(ActivityCurrency.this, currencies));
                    }
                }

                @Override
                public void onCancel() {
                    finish();
                }
            };
            ApiRequests.getAllCurrencies(currenciesBatch, this, new RetryingRequest<CurrenciesResponse>() {
                @Override
                public void onResponse(CurrenciesResponse response) {
                    currencies = response.getCurrencies();
                }
            });
            currenciesBatch.start();
        }
    }
}
