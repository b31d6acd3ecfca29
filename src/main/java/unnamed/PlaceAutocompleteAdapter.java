/*
 * ArrayAdapter whose rows come from its own places list, not from the items that ArrayAdapter
 * stores. getCount and getItem both read places, and getItem returns each place's description. One
 * Filter, created on first use and reused, fetches suggestions for the typed text in the language
 * set by setLanguage and swaps the result into places.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import print.io.beans.AutocompletePlace;
import print.io.network.RestClient;

public class PlaceAutocompleteAdapter extends ArrayAdapter<String> {

    /**
     * Starts empty, so getCount is 0 before any filtering.
     */
    private List<AutocompletePlace> places = new ArrayList<AutocompletePlace>();
    private Filter filter;
    /**
     * Null until setLanguage is called; it is passed as is with each request.
     */
    private String language;

    public PlaceAutocompleteAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public String getDescriptionAt(int position) {
        return places.get(position).description;
    }

    public List<AutocompletePlace> getPlaces() {
        return places;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public Filter getFilter() {
        // Created once, so each later getFilter call returns the same Filter.
        if (filter == null) {
            filter = new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    // A null constraint yields empty results with count 0, which leaves places
                    // unchanged and invalidates the data set.
                    if (constraint != null) {
                        // performFiltering runs on the Filter's worker thread, so the blocking
                        // network call belongs here. publishResults puts the answer in places on
                        // the UI thread, which reads it.
                        List<AutocompletePlace> found = RestClient.getGooglePlacesAutocomplete(constraint.toString(), language);
                        filterResults.values = found;
                        filterResults.count = found.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    if (results != null && results.values != null) {
                        // Only a non-null list replaces places; an empty list still replaces it,
                        // and the count of 0 then invalidates.
                        places = (List<AutocompletePlace>) results.values;
                    }
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }};
        }
        return filter;
    }

    @Override
    public String getItem(int position) {
        // The position must be within places, otherwise List.get throws IndexOutOfBoundsException.
        return getDescriptionAt(position);
    }

}
