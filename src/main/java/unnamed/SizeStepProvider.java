/*
 * Advises one option, Size, shown as a single horizontal-list step at position 0.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

import print.io.R;
import print.io.beans.productvariants.Option;

public class SizeStepProvider extends BaseOptionAdvisor {
	public SizeStepProvider(OptionHost source) {
		super(source);
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	protected OptionEditor createStepWithOptions(int position, List<Option> optionList) {
		OptionEditor step = null;
		// Any position other than 0 yields null.
		switch (position) {
			case 0:
				step = new HorizontalListStep(source, optionList, "Size", R.string.step_choose_size);
		}
		return step;
	}

	@Override
	public int getItemType(int position) {
		// Position 0 is type 0; any other position is type 1.
		switch (position) {
			case 0:
				return 0;
			default:
				return 1;
		}
	}

	@Override
	protected List<String> getAdvisedOptionNames() {
		return Arrays.asList("Size");
	}
}
