package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An ArrayAdapter whose filter performs a case-insensitive substring search over item labels.
 */
public class SearchableArrayAdapter extends ArrayAdapter<SearchableArrayAdapter.LabeledItem> {

	public interface LabeledItem {
		String getLabel();
	}
	
	private List<LabeledItem> filteredItems;
	private List<LabeledItem> originalItems;
	private LayoutInflater inflater;
	
	private Filter filter;
	private int layoutResource;
	private List<LabeledItem> items;

	public SearchableArrayAdapter(Context context, int resource,
			List<LabeledItem> objects) {
		super(context, resource, objects);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutResource = resource;
		items = objects;

		// The filter always searches this copy of the constructor items, never the currently shown
		// list.
		originalItems = new ArrayList<LabeledItem>(objects);
		filteredItems = new ArrayList<LabeledItem>();
	}
	
	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					final FilterResults result = new FilterResults();
					// A null constraint returns empty results, which publishResults ignores and so
					// leaves the list unchanged.
					if (constraint != null) {
						// A new list each pass, so the one the UI thread may still be publishing
						// stays as it is.
						filteredItems = new ArrayList<LabeledItem>();
						PatternMatcher pm = new PatternMatcher(constraint.toString());
						for (LabeledItem i : originalItems) {
							if (pm.matches(i.getLabel())) {
								filteredItems.add(i);
							}
						}
						result.values = filteredItems;
						result.count = filteredItems.size();
					}
					return result;
				}
				
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// A filter with no matches keeps the previous rows shown instead of clearing
					// them.
					if (results != null && results.count > 0) {
						clear();
						List<LabeledItem> l = (List<LabeledItem>) results.values;
						for (int i = 0; i < l.size(); ++i) {
							add(l.get(i));
						}
						notifyDataSetChanged();
					}
				}
			};
		}
		return filter;
	}
	
	class LabelViewHolder {
		public LabelViewHolder(View view) {
			label = (TextView) view;
		}
		TextView label;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		LabelViewHolder holder;
		
		if (convertView == null) {
			convertView = inflater.inflate(layoutResource, parent, false);
	        // Vertical padding is scaled from dp, while the 5 used for horizontal padding is in
	        // raw pixels.
	        int paddingPx = ProductTypes.dpToPx(getContext(), 5);
	        convertView.setPadding(5, paddingPx, 5, paddingPx);
			holder = new LabelViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (LabelViewHolder) convertView.getTag();
		}
		
		holder.label.setText(items.get(position).getLabel());
		
        return convertView;
    }
	
	/**
	 * Case-insensitive Boyer-Moore substring search using the bad-character shift.
	 */
	class PatternMatcher {
		
		/**
		 * Characters with code 512 or above have no shift entry.
		 */
		private final int alphabetSize = 512;
		
		/** Last index of each character in the pattern, or -1 */
		private int[] lastOccurrence;
		
		private String pattern;
		
		public PatternMatcher(String toSearch) {
			pattern = toSearch;
			lastOccurrence = new int[alphabetSize];
			Arrays.fill(lastOccurrence, -1);
			final int patternLength = toSearch.length();
			for (int j = 0; j < patternLength; ++j) {
				char ch = Character.toLowerCase(toSearch.charAt(j));
				// characters outside the table get no entry
				if (ch < alphabetSize) {
					lastOccurrence[ch] = j;
				}
			}
		}
		
		public boolean matches(String exampleText) {
			final int n = exampleText.length();
			final int m = pattern.length();
			int skip;
			int s = 0;
			// Each window of m characters ending at offset s is compared from right to left; an
			// empty pattern matches at once.
			OUTER_LOOP: while (s <= n - m) {
				for (int j = m - 1; j >= 0; j--) {
					try {
						if (Character.toLowerCase(pattern.charAt(j)) != Character.toLowerCase(exampleText.charAt(s + j))) {
							// The table is built from the lower-case pattern and read with the
							// lower-case text character, as the comparison ignores case; the
							// shift is always at least 1.
							skip = Math.max(1, j - lastOccurrence[ (int) Character.toLowerCase(exampleText.charAt(s + j)) ]);   // bad character shift
							s += skip;
							continue OUTER_LOOP;
						}
					} catch (IndexOutOfBoundsException e) {
						// a mismatching character outside the table has no shift entry, so the
						// window moves on by one
						s += 1;
						continue OUTER_LOOP;
					}
				}
				// Reaching here means every character in the window matched.
				return true;
			}
			return false;
		}
	}
}
