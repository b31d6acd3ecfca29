/*
 * Builds the pillow step. For each Pillow Type value it makes a section listing the Pillow Size
 * values for which at least one variant matches the options chosen earlier plus that type and
 * size. Sections left with no items are dropped. Clicking an item highlights it, clears the
 * previous highlight and sets the session subtitle to the item's SKU tag.
 */
package unnamed;

import android.graphics.Color;
import android.text.Html;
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

/**
 * Pillow step: one group per "Pillow Type" with an item for each "Pillow Size" that has a variant
 * for the fabric chosen before; each item carries the SKU of that variant.
 */
class FabricChoiceStep extends BaseOptionEditor {

	// Highlights the clicked item and passes its SKU to the session
	private OnClickListener itemClickListener = new OnClickListener() {

		// One listener serves every item in every section, so this field keeps a single highlight
		// across the whole step.
		private View lastSelectedView;

		@Override
		public void onClick(View view) {
			ProductTypes.setBackgroundKeepPadding(view, R.drawable.bg_selection_global);
			// Clicking the already chosen item keeps its highlight, because only a different
			// previous view is cleared.
			if (lastSelectedView != null && lastSelectedView != view)
				lastSelectedView.setBackgroundColor(Color.TRANSPARENT);
			lastSelectedView = view;

			session.setSubtitle((String) view.getTag());
		}
	};

	public FabricChoiceStep(OptionHost host, List<Option> advisedOptions) {
		super(host, advisedOptions);
	}

	private View buildTypeOptions(ViewGroup parent, Option type, List<Option> chosen) {
		View sectionView = inflater.inflate(R.layout.item_custom_step_section_options, parent, false);
		((TextView) sectionView.findViewById(R.id.textview_section_title)).setText(type.getValue());

		LinearLayout sectionOptions = (LinearLayout) sectionView.findViewById(R.id.linearlayout_section_options);
		ProductOption sizeOption = ProductOption.findByName(productOptions, "Pillow Size");
		// The capacity covers the chosen options plus one type and one size. The list is cleared
		// and refilled for each size, not made anew.
		List<Option> filterOptions = new ArrayList<Option>(chosen.size() + 2);
		for (Option size : sizeOption.getValues()) {
			filterOptions.clear();
			filterOptions.addAll(chosen);
			filterOptions.add(type);
			filterOptions.add(size);
			// Each pass filters by the earlier choices together with this one type and size.
			List<ProductVariant> variants = ProductVariant.filterProductVariants(productVariants, filterOptions);
			if (variants.isEmpty())
				continue;

			// When several variants match, only the first in the filter's order supplies the
			// item's SKU.
			View itemView = inflateItemWithVariant(sectionOptions, size, variants.get(0));
			itemView.setTag(variants.get(0).getSku());
			itemView.setOnClickListener(itemClickListener);
			sectionOptions.addView(itemView);
		}
		// A type with no size left for the chosen fabric is not shown.
		return sectionOptions.getChildCount() == 0 ? null : sectionView;
	}

	@Override
	public View createView(ViewGroup container) {
		View root = inflater.inflate(R.layout.item_custom_step_section, container, false);
		((TextView) root.findViewById(R.id.textview_step_title)).setText(
				Html.fromHtml(context.getString(R.string.step_choose_type_and_size, 1 + session.indexOfStep(this))));

		LinearLayout content = (LinearLayout) root.findViewById(R.id.linearlayout_step_content);
		List<Option> chosen = getAllOptions();
		// Sections follow the order of the Pillow Type values, and items within a section follow
		// the order of the Pillow Size values.
		ProductOption typeOption = ProductOption.findByName(productOptions, "Pillow Type");
		for (Option type : typeOption.getValues()) {
			View section = buildTypeOptions(content, type, chosen);
			if (section != null) {
				content.addView(section);
			}
		}
		return root;
	}
}
