/*
 * Advises a single option, Size, with one step. Index 0 gives a HorizontalListStep with the
 * choose-size title, and any other index gives null. Position 0 has item type 0 and every other
 * position has type 1.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

import print.io.R;
import print.io.beans.productvariants.Option;

public class SizeOptionSection extends BaseOptionAdvisor {
	
	public SizeOptionSection(OptionHost optionHost) {
		super(optionHost);
	}
	
	@Override
	public int getCount() {
		return 1;
	}
	
	@Override
	protected OptionEditor createStepWithOptions(int index, List<Option> options) {
		if (index == 0) {
			return new HorizontalListStep(source, options, "Size", R.string.step_choose_size);
		}
		return null;
	}
	
	@Override
	public int getItemType(int position) {
		if (position == 0) {
			return 0;
		}
		return 1;
	}
	
	@Override
	protected List<String> getAdvisedOptionNames() {
		return Arrays.asList("Size");
	}
	
}
