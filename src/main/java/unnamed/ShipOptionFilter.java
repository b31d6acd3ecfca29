/*
 * Filters the ship options shown by a ShipOptionAdapter by name. performFiltering builds a fresh
 * filteredHolders list of the adapter's holders whose option name contains the constraint,
 * ignoring case. publishResults then rebuilds the adapter's items from those holders' options and
 * notifies the list.
 */
package unnamed;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

class ShipOptionFilter extends Filter {

	final ShipOptionAdapter adapter;

	ShipOptionFilter(ShipOptionAdapter adapter) {
		super();
		this.adapter = adapter;
	}
	
	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults results = new FilterResults();

		// A null constraint returns empty results with a count of 0.
		if (constraint != null) {
			// a new list, so the one the UI thread may still be publishing stays as it is
			adapter.filteredHolders = new ArrayList<ShipOptionAdapter.ShipOptionHolder>();
			
			ShipOptionAdapter.PatternMatcher pm = adapter.new PatternMatcher(constraint.toString());
			for (ShipOptionAdapter.ShipOptionHolder child : adapter.allHolders) {
				if (pm.matches(child.getName()))
				{
					adapter.filteredHolders.add(child);
				}
			}
			
			// Assign the data to the FilterResults
			results.values = adapter.filteredHolders;
			results.count = adapter.filteredHolders.size();
			return results;
		}
		return results;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		// With no matches, the adapter keeps its current items, so a constraint that matches
		// nothing leaves the previous list on screen.
		if (results != null && results.count > 0) {
			adapter.clear();			
			for (int i = 0; i < ((List<ShipOptionAdapter.ShipOptionHolder>) results.values).size(); i++) {				
				adapter.add(((List<ShipOptionAdapter.ShipOptionHolder>) results.values).get(i));				
			}
			adapter.notifyDataSetChanged();
		}
	}
}
