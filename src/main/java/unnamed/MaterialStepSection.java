/*
 * Option-editor step for picking a material and a size. createView titles the step with its
 * position in the session and adds one section per value of the product's "Material" option. Each
 * section lists a clickable item for every "Size" value that has at least one matching product
 * variant. That item is tagged with the first matching variant's SKU. The shared click listener
 * highlights the chosen item across all sections, clears the previous one and passes the SKU to
 * the session's setSubtitle.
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

class MaterialStepSection extends BaseOptionEditor {
	
	// Highlights the clicked item and passes its SKU to the session
	private OnClickListener itemClickListener = new OnClickListener() {
		
		private View lastSelectedView;
		@Override
		public void onClick(View view) {
			ProductTypes.setBackgroundKeepPadding(view, R.drawable.bg_selection_global);
			// Only the previous view is reset, so one item stays highlighted even when the new
			// choice lies in another material section.
			if (lastSelectedView != null && lastSelectedView != view)
				lastSelectedView.setBackgroundColor(Color.TRANSPARENT);
			lastSelectedView = view;
			
			String tag = (String)view.getTag();
			session.setSubtitle(tag);
		}
	};

	public MaterialStepSection(OptionHost productOptionsHost, List<Option> advisedOptions) {
		super(productOptionsHost, advisedOptions);
	}

	private View buildMaterialOptions(ViewGroup parent, Option material) {
		View optionsSectionView = inflater.inflate(R.layout.item_custom_step_section_options, parent, false);
		
		TextView textview_section_title = (TextView)optionsSectionView.findViewById(R.id.textview_section_title);
		textview_section_title.setText(material.getValue());
		
		LinearLayout linearlayout_section_options = (LinearLayout)optionsSectionView.findViewById(R.id.linearlayout_section_options);
		ProductOption sizeOption = ProductOption.findByName(productOptions, "Size");
		// Two-slot filter: slot 0 holds the material and slot 1 is overwritten with each size in
		// turn. The material is added twice only so that slot 1 exists before set is called.
		List<Option> filterOptions = new ArrayList<Option>(2);
		
		filterOptions.add(material);
		filterOptions.add(material);
		for (Option size : sizeOption.getValues()) {
			filterOptions.set(1, size);
			List<ProductVariant> products = ProductVariant.filterProductVariants(productVariants, filterOptions);
			// Sizes with no variant for this material get no item, so a section can end up with no
			// items under its title.
			if (products.isEmpty())
				continue;
			
			View itemView = inflateItemWithVariant(linearlayout_section_options, size,
					products.get(0));
			itemView.setTag(products.get(0).getSku());
			itemView.setOnClickListener(itemClickListener);
			linearlayout_section_options.addView(itemView);
		}
		
		return optionsSectionView;
	}

	@Override
	public View createView(ViewGroup container) {
		View root = inflater.inflate(R.layout.item_custom_step_section, container, false);
		
		// Adds 1 to the step index, so index 0 appears as step 1 in the title.
		Spanned text = Html.fromHtml(context.getString(R.string.step_choose_type_and_size, 1 + session.indexOfStep(this)));
		TextView textview_step_title = (TextView)root.findViewById(R.id.textview_step_title);
		textview_step_title.setText(text);
		
		LinearLayout linearlayout_step_content = (LinearLayout)root.findViewById(R.id.linearlayout_step_content);
		ProductOption materialOption = ProductOption.findByName(productOptions, "Material");
		for (Option material : materialOption.getValues()) {
			linearlayout_step_content.addView(buildMaterialOptions(linearlayout_step_content, material));
		}
		
		return root;
	}

}
