package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import print.io.R;
import print.io.beans.productvariants.ShipOption;

public class ShipOptionAdapter extends BaseListAdapter<ShipOption> {

	List<ShipOptionHolder> allHolders = new ArrayList<ShipOptionHolder>();
	List<ShipOptionHolder> filteredHolders = new ArrayList<ShipOptionHolder>();

	public ShipOptionAdapter(Context context, List<ShipOption> shipMethodList) {
		super(context, shipMethodList);
	}

	@Override
	protected View createView(LayoutInflater layoutInflater, ViewGroup parent) {
		return layoutInflater.inflate(R.layout.list_item_choose_shipping_method, parent, false); 
	}

	class ShipOptionHolder implements ViewHolder {
		private TextView methodTypeText;
		private ShipOption option;

		public ShipOptionHolder(View view) {
			methodTypeText = (TextView) view.findViewById(R.id.textview_method_type);
		}

		@Override
		public void bind(int position) {
			option = itemAt(position);
			methodTypeText.setText(option.getName()); 
		}

		String getName() {
			return option.getName();
		}
	}
	
	
	@Override
	protected ViewHolder createHolder(View view) {
		ShipOptionHolder holder = new ShipOptionHolder(view);
		allHolders.add(holder);
		return holder;
	}

	void clear() {
		items = new ArrayList<ShipOption>();
	}

	void add(ShipOptionHolder holder) {
		items.add(holder.option);
	}

	class TextViewHolder {
		TextView textView;

		public TextViewHolder(View view) {
			textView = (TextView) view;
		}
	}

	/**
	 * Boyer-Moore search using the bad-character rule. The table holds the last index of each
	 * lower-case char, or -1.
	 */
	class PatternMatcher {
		private String pattern;
		private int[] badCharShift;
		/**
		 * Chars are used directly as indexes, so a pattern char at or above 512 throws in the
		 * constructor.
		 */
		private final int alphabetSize = 512;

		public PatternMatcher(String pattern) {
			this.pattern = pattern;

			badCharShift = new int[alphabetSize];
			Arrays.fill(badCharShift, -1);

			int patLen = pattern.length();
			for (int i = 0; i < patLen; i++) {
				badCharShift[Character.toLowerCase(pattern.charAt(i))] = i;
			}
		}

		/**
		 * The match and the shift table ignore case. An empty pattern matches any text, and a
		 * pattern longer than the text never matches.
		 */
		public boolean matches(String text) {
			int textLength = text.length();
			int patternSize = pattern.length();

			int s = 0;
			while (s <= (textLength - patternSize)) {
				int j = patternSize - 1;
				int shift = 0;

				while (j >= 0) {
					try {
						int a = Character.toLowerCase(pattern.charAt(j));
						int b = Character.toLowerCase(text.charAt(s + j));
						if (a != b) {
							// The shift is always at least 1, so the loop always advances. A text
							// char at or above 512 throws here, and the catch below moves on by one.
							shift = Math.max(1, j - badCharShift[b]);
							break;
						}
						j--;
					} catch (IndexOutOfBoundsException ex) {
						// a mismatching char outside the table has no shift entry
						shift = 1;
						break;
					}
				}

				// A zero shift means every position compared equal.
				if (shift == 0) {
					return true;
				}
				s = s + shift;
			}
			return false;
		}
	}
}
