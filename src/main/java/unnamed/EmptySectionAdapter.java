/*
 * Placeholder option advisor. It names no advised options and builds no editor. It reports zero
 * items and returns item type 0 for any position.
 */
package unnamed;

import java.util.List;

import print.io.beans.productvariants.Option;

/*
 * Advisor that offers no steps and no content.
 */
public class EmptySectionAdapter extends BaseOptionAdvisor {

	public EmptySectionAdapter(OptionHost productOptionsHost) {
		super(productOptionsHost);
	}

	@Override
	protected List<String> getAdvisedOptionNames() {
		return null;
	}

	@Override
	protected OptionEditor createStepWithOptions(int selectedOptionsCount, List<Option> advisedOptions) {
		return null;
	}

	@Override
	public int getItemType(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		return 0;
	}
}
