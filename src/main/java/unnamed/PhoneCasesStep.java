package unnamed;

import java.util.Arrays;
import java.util.List;

import print.io.R;
import print.io.beans.productvariants.Option;

/**
 * The tablet model section for the phone model; the models most like this device's come first.
 * The case style is preselected here and changed later on the colour and style screen.
 */
public class PhoneCasesStep extends TabletModelStepProvider {
	public PhoneCasesStep(OptionHost source) {
		super(source);
	}

	@Override
	protected OptionEditor createStepWithOptions(int position, List<Option> optionList) {
		// Only position 0 has a step; every other position gives null, matching the single advised
		// option name.
		return position == 0 ? new SimilarityOrderedStep(source, optionList, "Phone Model for Case", R.string.step_choose_phone_type) : null;
	}

	@Override
	protected List<String> getAdvisedOptionNames() {
		return Arrays.asList("Phone Model for Case");
	}
}
