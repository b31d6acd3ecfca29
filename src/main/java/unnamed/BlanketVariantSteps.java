/*
 * Sets up the blanket option advisor with a single step: position 0 shows the "Blanket Size"
 * options in a HorizontalListStep, and the advised option names hold only that same name.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

import print.io.beans.productvariants.Option;

public class BlanketVariantSteps extends BaseOptionAdvisor {

	public BlanketVariantSteps(OptionHost source) {
		super(source);
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	protected OptionEditor createStepWithOptions(int position, List<Option> options) {
		switch(position) {
			case 0:
				return new HorizontalListStep(source, options, "Blanket Size", print.io.R.string.step_choose_size);
		}
		return null;
	}

	@Override
	public int getItemType(int position) {
		// Positions 0 and 1 give item type 0, and any later position gives type 1.
		return position == 0 || position == 1 ? 0 : 1;
	}

	@Override
	protected List<String> getAdvisedOptionNames() {
		return Arrays.asList(new String[]{"Blanket Size"});
	}

}
