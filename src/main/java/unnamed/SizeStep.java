/*
 * Builds the size-selection step of the product options flow. createView splits the "Size"
 * option's values into a squares section and a rectangles section. Each section gets one tappable
 * tile per size and "Set Count" pair that matches at least one product variant. Each tile carries
 * that variant's SKU as its tag. A tap highlights the tile and applies the SKU as the session
 * subtitle, either at once or after a dialog about the variant's maximum image count.
 */
package unnamed;

import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import print.io.PIO;
import print.io.R;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductOption;
import print.io.beans.productvariants.ProductVariant;
import print.io.imageloader.MyImageView;

class SizeStep extends BaseOptionEditor {

    /**
     * Shared by every tile, so selectedView and sku track the latest tap across both sections.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        private View selectedView;
        private String sku;

        // Applies the tapped SKU only when the dialog reports change as false.
        private InformationDialog.DismissListener dismissListener = new InformationDialog.DismissListener() {
            @Override
            public void onDismissed(boolean change) {
                if (!change) {
                    session.setSubtitle(sku);
                }
            }
        };

        @Override
        public void onClick(View v) {
            ProductTypes.setBackgroundKeepPadding(v, R.drawable.bg_selection_global);
            if (null != selectedView && selectedView != v)
                selectedView.setBackgroundColor(Color.TRANSPARENT);
            selectedView = v;
            sku = (String) v.getTag();
            // When photo sources are enabled, the subtitle is set later from dismissListener
            // rather than here.
            if (!PIO.getConfig().isPhotosourcesDisabled()) {
                ProductVariant productVariant = ProductVariant.findBySku(productVariants, sku);
                String tips = context.getString(R.string.number_photo_info, session.getProduct().getName(), Integer.toString(productVariant.getMaxImages()));
                String title = context.getString(R.string.number_prints_info_pt2, productVariant.getMaxImages());
                DialogHelper.showTitledMessageDialog(session.getActivity(), title, tips, dismissListener);
            }
            else {
                session.setSubtitle(sku);
            }
        }
    };

    public SizeStep(OptionHost host, List<Option> productVariantOptions) {
        super(host, productVariantOptions);
    }

	@Override
	public  View createView(ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_custom_step_section, parent, false);
		// indexOfStep is zero-based, so the step at index 0 is shown as step 1.
		Spanned spanned = Html.fromHtml(context.getString(R.string.step_choose_size_and_set, 1 + session.indexOfStep(this)));
		((TextView)view.findViewById(R.id.textview_step_title)).setText(spanned);
		LinearLayout optionsContainer = (LinearLayout) view.findViewById(R.id.linearlayout_step_content);

		// find the size option
		ProductOption sizeOption = ProductOption.findByName(productOptions, "Size");
		ProductOption squaresOption = new ProductOption(context.getString(R.string.squares), new ArrayList<Option>());
		ProductOption rectsOption = new ProductOption(context.getString(R.string.rectangles), new ArrayList<Option>());
		// divide the size options into squares and rectangles
		for(Option sizeValueOption: sizeOption.getValues()){
			// Takes the text before the first space and splits it on "x". For example, "8x8 in"
			// gives ["8","8"], a square, and "4x6 in" gives ["4","6"], a rectangle. Each value
			// must contain an "x", or index 1 is out of range.
			String[] sizeSplit = sizeValueOption.getValue().split(" ")[0].split("x");
			if(sizeSplit[0].equals(sizeSplit[1]))
				squaresOption.getValues().add(sizeValueOption);
			else
				rectsOption.getValues().add(sizeValueOption);
		}
        // Squares always come before rectangles, and a section is added with its title even when
        // it has no tiles.
        optionsContainer.addView(buildSectionView(optionsContainer, squaresOption));
        optionsContainer.addView(buildSectionView(optionsContainer, rectsOption));
        return view;
	}

	/**
	 * Adds a tile for each size in the section paired with each set count, in that nesting order,
	 * using the first variant that matches both.
	 */
	private View buildSectionView(ViewGroup parent, ProductOption sectionOption){
        View sectionView = inflater.inflate(R.layout.item_custom_step_section_options, parent, false);
        ((TextView)sectionView.findViewById(R.id.textview_section_title)).setText(sectionOption.getName());
		LinearLayout sectionOptionsContainer = (LinearLayout) sectionView.findViewById(R.id.linearlayout_section_options);
		ProductOption setOption = ProductOption.findByName(productOptions, "Set Count");
		// The list is reused for every pair. Slot 0 holds the size, and slot 1 is filled twice so
		// that set(1) has an index to replace with each set count.
		List<Option> variantOptions = new ArrayList<Option>(2);
		for(Option sizeValueOption: sectionOption.getValues()){
			variantOptions.clear();
			variantOptions.add(sizeValueOption);
			variantOptions.add(sizeValueOption);
			for(Option setValueOption: setOption.getValues()){
				variantOptions.set(1, setValueOption);
				List<ProductVariant> variants = ProductVariant.filterProductVariants(productVariants, variantOptions);
				if(!variants.isEmpty()){
                    View v = buildVariantView(sectionOptionsContainer, setValueOption, sizeValueOption, variants.get(0));
                    // The click listener reads this SKU back from the tag.
                    v.setTag(variants.get(0).getSku());
                    v.setOnClickListener(clickListener);
                    sectionOptionsContainer.addView(v);
                }
			}
		}
        return sectionView;
    }

	/**
	 * The title shows the size value and the subtitle the set count. The price is shown only when
	 * a variant is given and showPrices allows it.
	 */
	protected View buildVariantView(ViewGroup parent, Option setOption, Option dimensionsOption, ProductVariant productVariant){
		View item = inflater.inflate(R.layout.item_custom_step_list_item_square_subtitle, parent, false);
		MyImageView imageView = (MyImageView) item.findViewById(R.id.imageview_image);
		ImageLoader.loadImage(context, dimensionsOption.getImageUrl(), imageView, 0, imageSize, null);
		((TextView) item.findViewById(R.id.textview_title)).setText(dimensionsOption.getValue());
		((TextView) item.findViewById(R.id.textview_subtitle)).setText(context.getString(R.string.set_of, setOption.getValue()));
		if (null != productVariant && showPrices()){
			TextView priceTextView = ((TextView) item.findViewById(R.id.textview_price));
			priceTextView.setText(productVariant.getPriceInfo().getFormattedPrice());
			priceTextView.setVisibility(View.VISIBLE);
		}
		return item;
	}

    /**
     * Callback carrying a single boolean result.
     */
    public interface BooleanCallback {
        void onResult(boolean value);
    }

}
