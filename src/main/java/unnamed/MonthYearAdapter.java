/*
 * Lists the twelve months as two-digit strings, inflating list_item_month_year rows and binding
 * each through MonthYearHolder, which shows the item's text.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import print.io.R;
import print.io.beans.Product;
import print.io.imageloader.MyImageView;

public class MonthYearAdapter extends BaseListAdapter<String> {

	public MonthYearAdapter(Context context) {
		super(context);
		
		items = new ArrayList<String>(12);
		for (int i = 1; i < 13; i++) // add 1-12
		{
			// %02d pads to two digits, so 1 becomes "01" and 12 stays "12"; positions 0 to 11 hold
			// months 1 to 12.
			items.add(String.format("%02d", i)); 
		}		
	}

	@Override
	protected View createView(LayoutInflater layoutInflater, ViewGroup parent) {
		return layoutInflater.inflate(R.layout.list_item_month_year, parent, false);
	}

	class MonthYearHolder implements ViewHolder {
		private TextView monthYearText;

		public MonthYearHolder(View view) {
			monthYearText = (TextView) view.findViewById(R.id.textview_month_year);
		}

		@Override
		public void bind(int position) {
			monthYearText.setText(getItem(position).toString());
		}
	}	

	@Override
	protected ViewHolder createHolder(View view) {
		return new MonthYearHolder(view);
	}

	/**
	 * Binds a row as a Product: its name, the text colour, and its featured image loaded at
	 * imageSize with a placeholder.
	 */
	class ProductHolder implements ViewHolder {
		/**
		 * As an ARGB int, -1 is opaque white; any other colour also gives the row a white selector
		 * background and hides the dummy1 and dummy2 views.
		 */
		private int textColor = -1;
		private int imageSize;
		private View rowView;
		private MyImageView productImage;
		private TextView productText;

		public ProductHolder(View rowView) {
			this.rowView = rowView;
			productText = (TextView) rowView.findViewById(R.id.textview_product);
			productImage = (MyImageView) rowView.findViewById(R.id.imageview_product);
		}

		@Override
		public void bind(int position) {
			Product product = (Product) getItem(position);
			productText.setText(product.getName());
			productText.setTextColor(textColor);
			if (textColor != -1) {
				rowView.setBackgroundResource(R.drawable.bg_selector_white);
				rowView.findViewById(R.id.dummy1).setVisibility(View.GONE);
				rowView.findViewById(R.id.dummy2).setVisibility(View.GONE);
			}
			ImageLoader.loadImage(context, product.getFeaturedImage(), productImage, R.drawable.placeholder_search_product,
					imageSize, null);
		}
	}

}
