/*
 * Option-editor step for choosing a size and a set count. createView splits the product's "Size"
 * values into a squares section and a rectangles section. Each section lists one clickable item
 * per size and "Count" pair that matches at least one product variant. An item shows the size
 * image, its US or centimetre label and the set count, plus the first matching variant's price
 * when prices are shown, and carries that variant's SKU as its tag. The shared click listener
 * keeps one item highlighted across both sections and passes the SKU to the session.
 */
package unnamed;

import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import print.io.R;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductOption;
import print.io.beans.productvariants.ProductVariant;
import print.io.imageloader.MyImageView;

class SizeStepSection extends BaseOptionEditor {
	
	// Highlights the clicked item and passes its SKU to the session
	private OnClickListener itemClickListener = new OnClickListener() {
		
		private View lastSelectedView;
		@Override
		public void onClick(View view) {
			ProductTypes.setBackgroundKeepPadding(view, R.drawable.bg_selection_global);
			// Only the previously selected view is reset, so a selection in the squares section is
			// cleared when a rectangle is picked.
			if (lastSelectedView != null && lastSelectedView != view)
				lastSelectedView.setBackgroundColor(Color.TRANSPARENT);
			lastSelectedView = view;
			
			String tag = (String)view.getTag();
			session.setSubtitle(tag);
		}
	};
	
	public SizeStepSection(OptionHost productOptionsHost, List<Option> advisedOptions) {
		super(productOptionsHost, advisedOptions);
	}
	
	private View buildOptionsSection(ViewGroup parent, ProductOption section) {
		View optionsSectionView = inflater.inflate(R.layout.item_custom_step_section_options, parent, false);
		
		TextView textview_section_title = (TextView)optionsSectionView.findViewById(R.id.textview_section_title);
		textview_section_title.setText(section.getName());
		
		LinearLayout linearlayout_section_options = (LinearLayout)optionsSectionView.findViewById(R.id.linearlayout_section_options);
		ProductOption countOption = ProductOption.findByName(productOptions, "Count");
		// Slot 0 holds the current size and slot 1 each count in turn; the size is added twice
		// only so that slot 1 exists for set.
		List<Option> filterOptions = new ArrayList<Option>(2);
		
		for (Option sizeOption : section.getValues()) {
			// Cleared for each size, so the filter always holds exactly two entries: this size and
			// the count being tried.
			filterOptions.clear();
			filterOptions.add(sizeOption);
			filterOptions.add(sizeOption);
			
			for (Option countChoice : countOption.getValues()) {
				filterOptions.set(1, countChoice);
				// Retrieve the corresponding product variant
				List<ProductVariant> filteredVariants = ProductVariant.filterProductVariants(productVariants, filterOptions);
				// Size and count pairs with no variant are skipped, so a size with no variants
				// gets no items at all.
				if (filteredVariants.isEmpty())
					continue;
				
				View optionView = createOptionItem(linearlayout_section_options, countChoice, sizeOption, filteredVariants.get(0));
				optionView.setTag(filteredVariants.get(0).getSku());
				optionView.setOnClickListener(itemClickListener);
				linearlayout_section_options.addView(optionView);
			}
		}
		
		return optionsSectionView;
	}
	
	@Override
	public View createView(ViewGroup container) {
		View root = inflater.inflate(R.layout.item_custom_step_section, container, false);
		
		// Adds 1 to the step index, so index 0 appears as step 1 in the title.
		Spanned text = Html.fromHtml(context.getString(R.string.step_choose_size_and_set, 1 + session.indexOfStep(this)));
		TextView textview_step_title = (TextView)root.findViewById(R.id.textview_step_title);
		textview_step_title.setText(text);
		
		LinearLayout linearlayout_step_content = (LinearLayout)root.findViewById(R.id.linearlayout_step_content);
		ProductOption sizeOption = ProductOption.findByName(productOptions, "Size");
		// Section for square sizes
		ProductOption square = new ProductOption(context.getString(R.string.squares), new ArrayList<Option>());
		// Section for rectangle sizes
		ProductOption rectangles = new ProductOption(context.getString(R.string.rectangles), new ArrayList<Option>());
		// Group each size nicely under its corresponding section
		for (Option size : sizeOption.getValues()) {
			// The match is case-sensitive on the US value. A size containing "Square" goes to
			// squares; anything else, including "square" in lower case, goes to rectangles.
			if (size.getValue().contains("Square")) {
				square.getValues().add(size);
			} else {
				rectangles.getValues().add(size);
			}
		}
		
		// Both sections are added, squares first, even when one of them received no sizes.
		linearlayout_step_content.addView(buildOptionsSection(linearlayout_step_content, square));
		linearlayout_step_content.addView(buildOptionsSection(linearlayout_step_content, rectangles));
		
		return root;
	}
	
	protected View createOptionItem(final ViewGroup parent, final Option selectedCount, Option sizeOption, ProductVariant productVariant) {
		View root = inflater.inflate(R.layout.item_custom_step_list_item_square_subtitle, parent, false);
		MyImageView imageview_image = (MyImageView)root.findViewById(R.id.imageview_image);
		ImageLoader.loadImage(this.context, sizeOption.getImageUrl(), imageview_image, 0, imageSize, null);
		
		// US size or metric units?
		boolean isUsSize = usCountry 
						|| StringUtils.isBlank(sizeOption.getCmValue());
		TextView textview_title = (TextView)root.findViewById(R.id.textview_title);
		textview_title.setText(isUsSize ? sizeOption.getValue() : sizeOption.getCmValue());
		TextView textview_subtitle = (TextView)root.findViewById(R.id.textview_subtitle);
		textview_subtitle.setText(context.getString(R.string.set_of, selectedCount.getValue()));
		
		// The price view keeps its layout default unless a variant is given and showPrices allows
		// it.
		if (productVariant != null && showPrices()) {
			TextView textview_price = (TextView)root.findViewById(R.id.textview_price);
			textview_price.setText(productVariant.getPriceInfo().getFormattedPrice());
			textview_price.setVisibility(View.VISIBLE);
		}
		
		return root;
	}
}
