/*
 * List of year strings, from the current year through the next twenty, shown in the month/year row
 * layout. Each row's holder writes its item's text into a single text view.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import print.io.R;

public class YearAdapter extends BaseListAdapter<String> {

	public YearAdapter(Context context) {
		super(context);
		// This list replaces any items set by the base constructor.
		items = new ArrayList<String>(21);
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		// The end is exclusive, so the list holds 21 years: the current year and the 20 after it.
		int end = thisYear + 21;
		for (int i = thisYear; i < end; i++) {
			items.add(Integer.toString(i));
		}
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.list_item_month_year, parent, false);
	}

	@Override
	protected ViewHolder createHolder(View view) {
		return new MonthYearHolder(view);
	}

	class MonthYearHolder implements ViewHolder {
		private TextView monthYearView;

		public MonthYearHolder(View view) {
			monthYearView = (TextView) view.findViewById(R.id.textview_month_year);
		}

		@Override
		public void bind(int position) {
			// getItem from the base adapter gives the year string, and toString leaves it
			// unchanged.
			final Object item = getItem(position);
			monthYearView.setText(item.toString());
		}
	}
}
