/*
 * Sets up the pillow option advisor with two steps: a fabric HorizontalListStep, then a
 * FabricChoiceStep. getOption builds a PillowSizeStep, passing true for index 0 and false for
 * index 1. The advised names cover fabric, pillow type and pillow size.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

import print.io.beans.productvariants.Option;

public class PillowVariantSteps extends BaseOptionAdvisor {


	public PillowVariantSteps(OptionHost source) {
		super(source);
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	protected OptionEditor createStepWithOptions(int position,
			List<Option> options) {
		switch(position) {
		case 0:
			return new HorizontalListStep(source, options, "Fabric", print.io.R.string.step_choose_pillow_fabric);
		case 1:
			return new FabricChoiceStep(source, options);
		}
		return null;
	}

	@Override
	public int getSelectedIndex() {
		// Always reports index 2, whatever the current state.
		return 2;
	}

	@Override
	public OptionEditor getOption(int optionIndex) {
		// Each call builds a new step; indexes other than 0 and 1 return null.
		if(optionIndex == 0) {
			return new PillowSizeStep(source, true);
		} else if(optionIndex == 1) {
			return new PillowSizeStep(source, false);
		}
		return null;
	}

	@Override
	public int getItemType(int position) {
		// Positions 0 and 1 give type 0, and every later position gives type 1.
		if(position == 0 || position == 1) {
			return 0;
		}
		return 1;
	}

	@Override
	protected List<String> getAdvisedOptionNames() {
		return Arrays.asList(new String[]{"Fabric", "Pillow Type", "Pillow Size"});
	}
}
