/*
 * Builds a horizontal step for choosing a couch option. For each sorted value of the named product
 * option, it filters the product variants by the options already chosen plus that value. It adds
 * an item only when some variant matches. Each item shows the option image, a size label and, when
 * prices are shown, the first matching variant's price; the title carries the step's 1-based
 * position in the session.
 */
package unnamed;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import print.io.R;
import print.io.beans.Country;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductOption;
import print.io.beans.productvariants.ProductVariant;
import print.io.imageloader.MyImageView;

public class CouchOptionStep extends HorizontalListStep {
	
	protected int itemWidth;
	protected Country country;

	public CouchOptionStep(OptionHost host, List<Option> usedOptions, String optionName, int titleRes) {
		super(host, usedOptions, optionName, titleRes);
		
		// Half the screen width, so about two items fit across; a 1080 px screen gives 540.
		itemWidth = ProductTypes.getScreenWidth(context) / 2;
		// Images are requested at the full screen width, twice an item's minimum width.
		imageSize = ProductTypes.getScreenWidth(context);
		country = host.getCountry();
	}
	
	@Override
	protected View inflateStepView(int layoutRes, ViewGroup parent, Spanned titleText, String optionName) {
		View optionStepView = inflater.inflate(layoutRes, parent, false);
		
		TextView titleTextView = (TextView) optionStepView.findViewById(R.id.textview_step_title);
		titleTextView.setText(titleText);
		
		//Layout into which option items should be added
		LinearLayout stepContentLayout = (LinearLayout) optionStepView.findViewById(R.id.linearlayout_step_content);
		
		//Currently selected options
		List<Option> newOptions = getAllOptions();
		
		//Local placeholder for generated options
		List<Option> options = new ArrayList<Option>(1 + newOptions.size());
		
		//Lookup product options and values
		ProductOption productOption = ProductOption.findByName(productOptions, optionName);
		// Sorting first fixes the order in which items are added to the layout.
		sortValues(productOption);
		List<Option> availableOptions = productOption.getValues();
		
		//CouchStep specific
		ProductVariant cheapestProductVariant;
		List<ProductVariant> possibleVariants;

		//Generate option views and add them to step content		
		for(Option option : availableOptions){
			// Rebuilt for each value from the already selected options plus this one candidate, so
			// candidates never pile up across iterations.
			options.clear();
			options.addAll(newOptions);
			options.add(option);
			//CouchStep specific
			possibleVariants = ProductVariant.filterProductVariants(productVariants, options);
			
			// A value that no variant matches gets no item, so a combination that no product
			// offers cannot be picked.
			if(possibleVariants.isEmpty()){
				//no more selectable options below this one
			} else {
				//CouchStep specific
				cheapestProductVariant = possibleVariants.get(0);
			
				// Index 0 of the filtered list is treated as the cheapest; this code compares no
				// prices itself.
				View item = inflateItemWithVariant(stepContentLayout, option, cheapestProductVariant);
				
				item.setTag(option);			
				item.setOnClickListener(optionClickListener);
				stepContentLayout.addView(item);
			}
		}
		
		return optionStepView;
	}

	@Override
	public View createView(ViewGroup parent) {
		int layoutRes = R.layout.item_custom_step_couch;
		
		// Step index 0 in the session shows as 1 in the formatted title.
		return inflateStepView(layoutRes, parent, Html.fromHtml(context.getString(titleRes, 1 + session.indexOfStep(this))), title);
	}
	
	@Override
	protected View inflateItemWithVariant(ViewGroup parent, Option option, ProductVariant variant){
		View itemView = inflater.inflate(R.layout.item_custom_step_couch_item, parent, false);
		// A minimum rather than a fixed width lets a long label widen its item.
		itemView.setMinimumWidth(itemWidth);

		MyImageView imageView = (MyImageView) itemView.findViewById(R.id.imageview_image);
		String url = option.getImageUrl();
		//display custom couch image by url
		ImageLoader.loadImage(context, url, imageView, 0, imageSize, null);
		
		//Condition for displaying option's value
		boolean displayValue = usCountry || StringUtils.isBlank(option.getCmValue());		
		TextView couchTitle = (TextView) itemView.findViewById(R.id.textview_title);

		// The plain value is shown when usCountry is set or the cm value is blank, otherwise the
		// cm value, followed by a space and the localized print string.
		couchTitle.setText(
				new StringBuilder(String.valueOf(displayValue ? option.getValue() : option.getCmValue()))
					.append(" ")
					.append(context.getString(R.string.print)).toString()
		);
		
		// The price is set only when a variant is given and showPrices() is true; otherwise the
		// price view keeps its layout visibility.
		if(variant != null){
			//step specific - display again
			if(showPrices()){
				TextView priceTextView = (TextView) itemView.findViewById(R.id.textview_price);
				priceTextView.setText(variant.getPriceInfo().getFormattedPrice());
				priceTextView.setVisibility(View.VISIBLE);
			}			
		}
		
		return itemView;
	}
}
