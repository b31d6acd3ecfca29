/*
 * Feeds the shared searchable-list screen with countries. The superclass gets the layout, list and
 * search field ids. request fills items from a batched countries call, and apply hands the picked
 * item on as a Country.
 */
package print.io;

import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import print.io.beans.Country;
import print.io.beans.response.CountriesResponse;

import unnamed.ApiBatch;
import unnamed.ApiRequests;
import unnamed.RetryingRequest;
import unnamed.SearchableArrayAdapter;
import unnamed.SearchableArrayAdapter.LabeledItem;

/**
 * Lists the countries the products ship to, with a search field. Picking one makes it the
 * shipping country and closes the screen with RESULT_OK.
 */
public class ActivityCountry extends ActivitySearchableList<LabeledItem> {

    public ActivityCountry() {
        super(R.layout.activity_country, R.id.listview_countries, R.id.edittext_search_country, "Country");
    }

    @Override
    void apply(LabeledItem country) {
        // The cast holds because every item in the list comes from the countries response in
        // request.
        applyCountry((Country) country);
    }

    @Override
    void request(ApiBatch batch) {
        ApiRequests.getAllCountries(batch, this, new RetryingRequest<CountriesResponse>() {
            @Override
            public void onResponse(CountriesResponse response) {
                // Copied into a new ArrayList<LabeledItem> so the list has the element type that
                // items holds.
                items = new ArrayList<LabeledItem>(response.getCountries());
            }
        });
    }

    @Override
    ListAdapter createAdapter(List<LabeledItem> countries) {
        return new SearchableArrayAdapter(this, R.layout.list_item_choose_country, countries);
    }
}
