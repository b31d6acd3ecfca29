/*
 * Option advisor with a single step: step 0 edits its options in a SizeStep, and any other step
 * gets no editor and item type 1, while the advised names cover both "Set Count" and "Size".
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

import print.io.beans.productvariants.Option;

public class CountSizeOptionGroup extends BaseOptionAdvisor {

	public CountSizeOptionGroup(OptionHost source) {
		super(source);
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	protected OptionEditor createStepWithOptions(int step, List<Option> options) {
		if (step == 0) {
			return new SizeStep(source, options);
		}
		return null;
	}
	
	@Override
	public int getItemType(int step) {
		if (step == 0) {
			return 0;
		} else {
			return 1;
		}
	}
	
	@Override
	protected List<String> getAdvisedOptionNames() {
		return Arrays.asList("Set Count", "Size");
	}
}
