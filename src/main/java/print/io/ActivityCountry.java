package print.io;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import print.io.beans.Country;
import print.io.beans.response.CountriesResponse;

import unnamed.Analytics;
import unnamed.ApiBatch;
import unnamed.ApiRequests;
import unnamed.DialogHelper;
import unnamed.RetryingRequest;
import unnamed.SearchableArrayAdapter;
import unnamed.SearchableArrayAdapter.LabeledItem;

/**
 * Lists the countries the products ship to, with a search field. Picking one makes it the
 * shipping country and closes the screen with RESULT_OK.
 */
public class ActivityCountry extends ActivitySideMenu {

    private ListView countryList;
    private ApiBatch countriesBatch;
    private List<LabeledItem> countries;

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
        setContentView(R.layout.activity_country);

        countryList = (ListView) findViewById(R.id.listview_countries);
        countryList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                applyCountry((Country) parent.getItemAtPosition(position));
                setResult(RESULT_OK);
                onBackPressed();
            }
        });

        ((EditText) findViewById(R.id.edittext_search_country)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (countryList.getAdapter() != null) {
                    ((SearchableArrayAdapter) countryList.getAdapter()).getFilter().filter(s);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (countriesBatch != null) {
            countriesBatch.cancel();
        }
    }

    /**
     * The countries are fetched on every resume until a list is shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Analytics.sendScreenView(this, "Country");
        if (countryList.getAdapter() == null) {
            countriesBatch = new ApiBatch(this) {
                @Override
                public void onFinish() {
                    if (countries == null || countries.isEmpty()) {
                        DialogHelper.showApiErrorDialog(ActivityCountry.this);
                    } else {
                        countryList.setAdapter(new SearchableArrayAdapter(ActivityCountry.this, R.layout.list_item_choose_country, countries));
                    }
                }

                @Override
                public void onCancel() {
                    finish();
                }
            };
            ApiRequests.getAllCountries(countriesBatch, this, new RetryingRequest<CountriesResponse>() {
                @Override
                public void onResponse(CountriesResponse response) {
                    countries = new ArrayList<LabeledItem>(response.getCountries());
                }
            });
            countriesBatch.start();
        }
    }
}
