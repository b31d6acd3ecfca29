/*
 * Supplies a single option step for curtain size. The only index, 0, gets a horizontal list step
 * titled "Curtain Size" with the choose-size prompt. Every other index gets null.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

import print.io.R;
import print.io.beans.productvariants.Option;

public class CurtainSizeOptionStep extends BaseOptionAdvisor {

	public CurtainSizeOptionStep(final OptionHost source) {
		super(source);
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	protected OptionEditor createStepWithOptions(int index, List<Option> options) {
		if (index == 0) {
			return new HorizontalListStep(source, "Curtain Size", R.string.step_choose_size);
		}
		return null;
	}

	@Override
	public int getItemType(int index) {
        // Indexes 0 and 1 map to item type 0, and every other index maps to type 1.
        return index == 0 ? 0 : index == 1 ? 0 : 1;
	}

	@Override
	protected List<String> getAdvisedOptionNames() {
		return Arrays.asList("Curtain Size");
	}
}
