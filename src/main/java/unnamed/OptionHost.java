/*
 * Lists what an option step editor can ask of its host: step titles, the current step, the
 * selected options and those offered per step, product data, country and quantity. It also has
 * calls to set a step's value, select options, set a subtitle and refresh.
 */
package unnamed;

import android.support.v4.app.FragmentActivity;

import java.util.List;

import print.io.beans.Country;
import print.io.beans.Product;
import print.io.beans.producttemplate.ProductBuildOption;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductOption;
import print.io.beans.productvariants.ProductVariant;

public interface OptionHost {
	List<String> getStepTitleList();

	List<Option> getSelectedOptions();

	List<Option> getOptionsForStep(int index);

	int getCurrentStep();
	FragmentActivity getActivity();

	void setSubtitle(String subtitle);

	void setStepValue(OptionEditor editor, String value);

	void selectOptions(OptionEditor editor, Option... options);

	Country getCountry();
	int getQuantity();

	Product getProduct();
	List<ProductVariant> getVariants();
	List<ProductOption> getProductOptions();
	List<ProductBuildOption> getBuildOptions();

	int indexOfStep(OptionEditor optionStep);

	boolean isStepComplete(OptionEditor optionStep);

	void refresh();
}
