/*
 * Builds a step view that lists the values of one product option in a horizontal row. A value gets
 * an item only if at least one product variant still matches it together with the other chosen
 * options. Clicking an item highlights it and passes its Option to the session. On the last step,
 * a selection that leaves exactly one variant shows that variant's SKU as the subtitle.
 */
package unnamed;

import android.graphics.Color;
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

public class HorizontalListStep extends BaseOptionEditor {

	public HorizontalListStep(OptionHost optionHost, String name, int titleNumber) {
		super(optionHost, null, name, titleNumber);
	}
	
	public HorizontalListStep(OptionHost optionHost, List<Option> selectedOptions, String name, int titleNumber) {
		super(optionHost, selectedOptions, name, titleNumber);
	}

	/**
	 * Shared by every item view of this step. It remembers the highlighted view and the last
	 * option passed to the session.
	 */
	protected OnClickListener optionClickListener = new OnClickListener() {

        private View selectedView;
        private Option selectedOption;

        @Override
        public void onClick(View v) {
            // highlight the clicked option
            ProductTypes.setBackgroundKeepPadding(v, R.drawable.bg_selection_global);
            // Only a different, earlier view is cleared, so clicking the same item again keeps its
            // highlight.
            if (selectedView != null && selectedView != v) {
                // clear the previously selected view's background
                selectedView.setBackgroundColor(Color.TRANSPARENT);
            }
            selectedView = v;

            Option option = (Option) v.getTag();
            // The session is updated when the option changes. It is also updated for the same
            // option once the session reports this step complete.
            if (option != selectedOption || session.isStepComplete(HorizontalListStep.this)) {
                session.selectOptions(HorizontalListStep.this, option);
                selectedOption = option;
            }
            
            // On the last step, if the chosen options narrow the variants to exactly one, its SKU
            // becomes the subtitle. Zero or several matches leave the subtitle unchanged.
            if (isLastPosition()) {
	            List<ProductVariant> pvs = ProductVariant.filterProductVariants(productVariants, getOptions());
	            if (pvs.size() == 1) {
	            	session.setSubtitle(pvs.get(0).getSku());
	            }
            }
        }
    };

	protected View inflateStepView(int resourceId, ViewGroup container,
			Spanned stepName, String optionName) {
		View inflatedView = inflater.inflate(resourceId, container, false);

        TextView viewTitle = (TextView) inflatedView.findViewById(R.id.textview_step_title);
        viewTitle.setText(stepName);

        LinearLayout contentLayout = (LinearLayout) inflatedView.findViewById(R.id.linearlayout_step_content);
        
        List<Option> allOptions = getAllOptions();
        
        List<Option> currentOptions = new ArrayList<Option>(1 + allOptions.size());
        
        ProductOption orientationOption = ProductOption.findByName(productOptions, optionName);
        sortValues(orientationOption);
        // Each value is tested with all chosen options plus itself, and a value that no variant
        // matches gets no item.
        for (Option value : orientationOption.getValues()) {
        	currentOptions.clear();
        	currentOptions.addAll(allOptions);
        	currentOptions.add(value);
        	
        	List<ProductVariant> pvs = ProductVariant.filterProductVariants(productVariants, currentOptions);
            if (pvs.isEmpty()) {
            	continue;
            }
            
            // A variant is passed to the item only on the last step and only when it is the single
            // match.
            ProductVariant preselectedVariant = isLastPosition() && pvs.size() == 1 ? pvs.get(0) : null; 
            
            View v = inflateItemWithVariant(contentLayout, value, preselectedVariant);
            // The click listener reads this tag back as the chosen Option.
            v.setTag(value);
            v.setOnClickListener(optionClickListener);
            contentLayout.addView(v);
        }

        return inflatedView;
	}

	@Override
	public View createView(ViewGroup container) {
		return createStepView(container, getTitleText(), title);
	}
	
	protected View createStepView(ViewGroup container, Spanned stepName, String optionName) {
		return inflateStepView(R.layout.item_custom_step_horizontal_list, container, stepName, optionName);
	}

}
