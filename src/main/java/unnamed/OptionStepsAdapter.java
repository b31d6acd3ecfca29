/*
 * Defines a two-step option flow: step 0 picks the shape in a horizontal list and step 1 the print
 * size, and the advised option names match those step titles.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

import print.io.R;
import print.io.beans.productvariants.Option;

public class OptionStepsAdapter extends BaseOptionAdvisor {
	@Override
	public int getCount() {
		return 2;
	}

	public OptionStepsAdapter(OptionHost source) {
		super(source);
	}

	@Override
	protected OptionEditor createStepWithOptions(final int step, List<Option> options) {
		if (step == 0) {
			return new HorizontalListStep(source, options, "Shape", R.string.step_choose_shape);
		} else if (step == 1) {
			return new CouchOptionStep(source, options, "Print Size", R.string.step_choose_size);
		}
		// Any other step has no editor.
		return null;
	}

	@Override
	public int getItemType(int position) {
		return (position == 0 || position == 1) ? 0 : 1;
	}

	@Override
	protected List<String> getAdvisedOptionNames() {
		return Arrays.asList(new String[] {"Shape", "Print Size"});
	}
}
