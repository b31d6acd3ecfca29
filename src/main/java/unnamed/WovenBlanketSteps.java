/*
 * Option steps for woven blankets: a single horizontal-list step for "Blanket Size", the one name
 * in getAdvisedOptionNames; any other index gives null.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

import print.io.R;
import print.io.beans.productvariants.Option;

public class WovenBlanketSteps extends BaseOptionAdvisor {

	public WovenBlanketSteps(OptionHost source) {
		super(source);
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	protected OptionEditor createStepWithOptions(int index, List<Option> options) {
		if (index == 0) {
			return new HorizontalListStep(source, options, "Blanket Size", R.string.step_choose_size);
		} else {
			return null;
		}
	}

	@Override
	public int getItemType(int group) {
		// Groups 0 and 1 map to type 0, and every other group, e.g. 2, to type 1.
		return group == 0 || group == 1 ? 0 : 1;
	}

	@Override
	protected List<String> getAdvisedOptionNames() {
		return Arrays.asList("Blanket Size");
	}
}
