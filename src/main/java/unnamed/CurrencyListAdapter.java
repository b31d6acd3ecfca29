/*
 * Shows currencies as rows of name and symbol, and narrows them to the ones matching a typed
 * prefix. The constructor sorts the given list with currencyOrder. getView fills recycled rows
 * through a view holder that reads the current list. On its first run the filter copies the
 * current list into allCurrencies as the full set. Each run then filters a copy of that set, and
 * publishResults makes the result the shown list.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import print.io.R;
import print.io.beans.Currency;
import print.io.beans.CurrencyCode;

public class CurrencyListAdapter extends BaseAdapter implements Filterable {
	private LayoutInflater inflater;
	private List<Currency> currencies;
	/**
	 * Lock held while allCurrencies is assigned or copied inside performFiltering.
	 */
	private final Object filterLock = new Object();
	/**
	 * The unfiltered set, null until the first filtering run; currencies may later point at a
	 * filtered subset while this keeps every entry.
	 */
	private ArrayList<Currency> allCurrencies;
    private CurrencyFilter filter;

    // Preferred currencies come first, the rest are ordered by name.
    private final Comparator<Currency> currencyOrder = new Comparator<Currency>() {
        // A currency counts as preferred when its code is in this list; any other code gives index
        // -1.
        List<CurrencyCode> preferredCodes = Arrays.asList(CurrencyCode.USD);

        // Two non-preferred currencies compare by name; otherwise the index difference decides.
        // With USD as c1 and a non-preferred c2 the result is -1 - 0 = -1, so USD sorts first; two
        // USD entries give 0.
        public int compareCurrencies(Currency c1, Currency c2) {
            int c2Index = preferredCodes.indexOf(CurrencyCode.fromString(c2.getCode()));
            int c1Index = preferredCodes.indexOf(CurrencyCode.fromString(c1.getCode()));
            if(c2Index == -1 && c1Index == -1) {
                return c1.getName().compareTo(c2.getName());
            }
            else {
                return c2Index - c1Index;
            }
        }

        @Override
        public int compare(Currency o1, Currency o2) {
            return compareCurrencies(o1, o2);
        }
    };
	public CurrencyListAdapter(Activity activity, List<Currency> currencies) {
		inflater = activity.getLayoutInflater();
		// A null list becomes an empty one; a non-null list is sorted in place, so the caller's
		// list changes order too.
		this.currencies = currencies == null ? new ArrayList<Currency>() : currencies;
        Collections.sort(this.currencies, currencyOrder);
	}

	@Override
	public int getCount() {
		return currencies.size();
	}

	@Override
	public Object getItem(int position) {
		return currencies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CurrencyViewHolder holder;
		// A null convertView means there is no row to recycle, so a new row is inflated and its
		// holder stored as the tag; recycled rows reuse the holder from their tag.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_choose_currency, parent, false);
			holder = new CurrencyViewHolder(convertView);
			convertView.setTag(holder);
		}
		else {
			holder = (CurrencyViewHolder) convertView.getTag();
		}
		holder.bind(position);
		return convertView;
	}

    @Override
    public Filter getFilter() {
        // Created on first request and reused for every later call.
        if (filter == null) {
            filter = new CurrencyFilter();
        }

        return filter;
    }

    /**
     * Caches the row's two text views so bind does not look them up again on each recycle.
     */
    private class CurrencyViewHolder {
        private TextView nameView;
        private TextView symbolView;

        public CurrencyViewHolder(View v) {
            nameView = (TextView) v.findViewById(R.id.textview_currency);
            symbolView = (TextView) v.findViewById(R.id.textview_symbol);
        }

        public void bind(int position) {
            Currency c = (Currency) getItem(position);
            nameView.setText(c.getName());
            // Each {1} placeholder in the format becomes a space, so a format such as "${1}" shows
            // as "$ ".
            symbolView.setText(c.getFormat().replaceAll("\\{1\\}", " "));
        }

    }

    private class CurrencyFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Taken once, from whatever currencies holds at that moment, so later runs filter
            // against this full set rather than a previous result.
            if (allCurrencies == null) {
                synchronized (filterLock) {
                    allCurrencies = new ArrayList<Currency>(currencies);
                }
            }

            // A null or empty prefix returns a copy of the full set, which restores every
            // currency.
            if (constraint == null || constraint.length() == 0) {
                ArrayList<Currency> list;
                synchronized (filterLock) {
                    list = new ArrayList<Currency>(allCurrencies);
                }
                results.values = list;
                results.count = list.size();
            } else {
                ArrayList<Currency> allCurrenciesCopy;

                synchronized (filterLock) {
                    allCurrenciesCopy = new ArrayList<Currency>(allCurrencies);
                }

                // Matching ignores case: the prefix and each code and name are lowercased before
                // startsWith.
                String prefixString = StringUtils.toLowerOrNull(constraint.toString());

                final int count = allCurrenciesCopy.size();
                final ArrayList<Currency> newValues = new ArrayList<Currency>();

                // A currency matches if its code, its whole name, or any space-separated word of
                // its name starts with the prefix; the else chain and the break add each currency
                // at most once. For the prefix "dol", a name "US Dollar" matches through its
                // second word.
                for (int i = 0; i < count; i++) {
                    final Currency value = allCurrenciesCopy.get(i);
                    if (StringUtils.toLowerOrNull(value.getCode()).startsWith(prefixString)) {
                        newValues.add(value);
                    } else {
                        final String valueText = StringUtils.toLowerOrNull(value.getName());
                        if (valueText.startsWith(prefixString)) {
                            newValues.add(value);
                        } else {
                            final String[] words = valueText.split(" ");
                            final int wordCount = words.length;

                            for (int k = 0; k < wordCount; k++) {
                                if (words[k].startsWith(prefixString)) {
                                    newValues.add(value);
                                    break;
                                }
                            }
                        }
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The result list becomes the shown list; an empty result invalidates the data set
            // instead of reporting a change.
            currencies = (ArrayList<Currency>) results.values;
            if (results.count > 0) {
                CurrencyListAdapter.this.notifyDataSetChanged();
            } else {
                CurrencyListAdapter.this.notifyDataSetInvalidated();
            }
        }
    }
}
