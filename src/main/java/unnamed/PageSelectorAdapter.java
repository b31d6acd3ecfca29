package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter of the photobook pages: each item pairs a page (space) number with its label.
 */
public class PageSelectorAdapter extends ArrayAdapter<Pair<Integer, String>> {

	private final boolean lightText;

	/**
	 * @param lightText True to show the chosen page's label in white, for a dark title bar.
	 */
	public PageSelectorAdapter(Context context, List<Pair<Integer, String>> pages, boolean lightText) {
		super(context, android.R.layout.simple_spinner_item, pages);
		this.lightText = lightText;
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	/**
	 * The position of the page, or -1 when it has no item.
	 */
	public int findPosition(int page) {
		for (int i = 0; i < getCount(); i++) {
			// first is an Integer; comparing it with the int page unboxes it, so values are
			// compared, not references.
			if (getItem(i).first == page) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		// This label replaces the Pair's toString text that ArrayAdapter would otherwise show.
		view.setText(getItem(position).second);
		if (lightText) {
			// Only the closed spinner view is recoloured; drop-down rows keep the layout's default
			// colour.
			view.setTextColor(Color.WHITE);
		}
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getDropDownView(position, convertView, parent);
		view.setText(getItem(position).second);
		return view;
	}
}
