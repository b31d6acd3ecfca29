/*
 * Two-step option advisor: step 0 picks the Shape and step 1 the Size, each in a
 * HorizontalListStep with its own title string. Both steps report item type 0; any other step gets
 * item type 1 and no editor.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

import print.io.R;
import print.io.beans.productvariants.Option;

public class ShapeSizeOptionGroup extends BaseOptionAdvisor {

	public ShapeSizeOptionGroup(OptionHost source) {
		super(source);
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	protected OptionEditor createStepWithOptions(int step, List<Option> options) {
		if (step == 0) {
			return new HorizontalListStep(source, options, "Shape", R.string.step_choose_shape);
		} else if (step == 1) {
			return new HorizontalListStep(source, options, "Size", R.string.step_choose_size);
		}
		return null;
	}
	
	@Override
	public int getItemType(int step) {
		if (step == 0 || step == 1) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	protected List<String> getAdvisedOptionNames() {
		return Arrays.asList("Shape", "Size");
	}
}
