/*
 * Advises one option, Tablet Model for Case, shown as a single square step at position 0; other
 * positions produce no step.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

import print.io.R;
import print.io.beans.productvariants.Option;

public class TabletModelStepProvider extends BaseOptionAdvisor {
	public TabletModelStepProvider(OptionHost source) {
		super(source);
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	protected OptionEditor createStepWithOptions(int position, List<Option> optionList) {
		OptionEditor step = null;
		switch (position) {
			case 0:
				step = new SquareSmallStep(source, optionList, "Tablet Model for Case", R.string.step_choose_tablet_type);
		}
		return step;
	}

	@Override
	public int getItemType(int position) {
		// Every position reports type 0.
		return 0;
	}

	@Override
	protected List<String> getAdvisedOptionNames() {
		return Arrays.asList( "Tablet Model for Case"
		);
	}
}
