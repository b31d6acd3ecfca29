/*
 * Shows the values of one product option as a strip of cells, each with an image, a label and a
 * price, and each a quarter of the screen wide. For each cell it adds that value to the host's
 * selected options and filters the host's variants with the result. A price shows only when
 * exactly one variant matches.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import print.io.R;
import print.io.beans.CountryCode;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductVariant;
import print.io.imageloader.MyImageView;

public class OptionStripAdapter extends BaseListAdapter<Option> {
	
	protected int itemWidth;
	protected List<ProductVariant> variants;
	protected List<Option> selectedOptions;
	private List<Option> tempOptions;
	private boolean isUsCountry;

	public OptionStripAdapter(Context context, List<Option> items, OptionHost host) {
		super(context, items);
		selectedOptions = host.getSelectedOptions();
		variants = host.getVariants();
		// Example: a 1080 px screen gives 270 px cells; integer division drops any remainder.
		itemWidth = ProductTypes.getScreenWidth(context) / 4;
		// Every bind reuses this one buffer instead of building a list per cell, so binds must not
		// run concurrently.
		tempOptions = new ArrayList<Option>(1 + selectedOptions.size());
		// Read once, so a later country change on the host does not affect this adapter.
		isUsCountry = CountryCode.US.equalsCode(host.getCountry().getCode());
	}
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.item_custom_step_list_item_strip, parent, false);
	}
	
	@Override
	protected ViewHolder createHolder(View convertView) {
		return new OptionHolder(convertView);
	}

	class OptionHolder implements ViewHolder {

		private MyImageView image;
		private TextView title;
		private TextView price;
		
		public OptionHolder(View v) {
			image = (MyImageView) v.findViewById(R.id.imageview_image);
			title = (TextView) v.findViewById(R.id.textview_title);
			price = (TextView) v.findViewById(R.id.textview_price);
		}

		@Override
		public void bind(int position) {
			Option option = items.get(position);
			ImageLoader.loadImage(context, option.getImageUrl(), image, 0, itemWidth, null);
			// Outside the US, a non-blank cm value is shown in place of the plain value.
			boolean preferDefault = !isUsCountry && !StringUtils.isBlank(option.getCmValue());
			title.setText(preferDefault ? option.getCmValue() : option.getValue());
			tempOptions.clear();
			tempOptions.addAll(selectedOptions);
			tempOptions.add(option);
			List<ProductVariant> matchedVariants = ProductVariant.filterProductVariants(variants, tempOptions);
			if (matchedVariants.size() == 1) {
				price.setText(matchedVariants.get(0).getPriceInfo().getFormattedPrice());
				price.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the cell layout the same whether or not a price
				// shows.
				price.setVisibility(View.INVISIBLE);
			}
		}
		
	}
	
}
