/*
 * Option steps for duvet covers: four horizontal-list steps for size, material, back color and bed
 * type, in the same order as the names in getAdvisedOptionNames.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

import print.io.R;
import print.io.beans.productvariants.Option;

public class DuvetCoversStep extends BaseOptionAdvisor {
	public DuvetCoversStep(OptionHost source) {
		super(source);
	}

	@Override
	public int getCount() {
		return 4;
	}

	@Override
	protected OptionEditor createStepWithOptions(int index, List<Option> options) {
		// Indices 0 to 3 follow the order of getAdvisedOptionNames and match getCount's 4; any
		// other index gives null.
		if (index == 0) {
			return new HorizontalListStep(source, options, "Size", R.string.step_choose_size);
		} else if (index == 1) {
			return new HorizontalListStep(source, options, "Material", R.string.step_choose_material);
		} else if (index == 2) {
			return new HorizontalListStep(source, options, "Back Color", R.string.step_choose_back_color);
		} else if (index == 3) {
			return new HorizontalListStep(source, options, "Bed Type", R.string.step_choose_bed_type);
		} else {
			return null;
		}
	}

	@Override
	public OptionEditor getOption(int step) {
		// Returns a new CounterStep whatever step is passed; the argument is not read.
		return new CounterStep(source, 4, true);
	}

	@Override
	public int getItemType(int group) {
		// Groups 0 and 1 map to type 0, groups 2 and 3 to type 1, and any other group, e.g. 4, to
		// type 2.
		return group == 0 || group == 1 ? 0 : group == 2 ? 1 : group == 3 ? 1 : 2;
	}

	@Override
	protected List<String> getAdvisedOptionNames() {
		return Arrays.asList("Size", "Material", "Back Color", "Bed Type");
	}
}
