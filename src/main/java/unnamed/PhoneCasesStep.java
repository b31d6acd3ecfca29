package unnamed;

import java.util.Arrays;
import java.util.List;

import print.io.R;
import print.io.beans.productvariants.Option;

/**
 * Option section with a single step, for the phone model; the models most like this device's come
 * first. The case style is preselected here and changed later on the colour and style screen.
 */
public class PhoneCasesStep extends BaseOptionAdvisor {
	public PhoneCasesStep(OptionHost source) {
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
			// Position 0 is the only one handled. Any other position returns null.
			case 0:
				step = new SimilarityOrderedStep(source, optionList, "Phone Model for Case", R.string.step_choose_phone_type);
		}
		return step;
	}

	@Override
	public int getItemType(int position) {
		// The layout grid shares the page of the model list, which picks a model by itself.
		return 0;
	}

	@Override
	protected List<String> getAdvisedOptionNames() {
		return Arrays.asList("Phone Model for Case");
	}
}
