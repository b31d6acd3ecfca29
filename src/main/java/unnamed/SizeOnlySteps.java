/*
 * Describes a one-step option flow that asks only for the Size option, through a
 * HorizontalListStep with the choose-size prompt; getCount, the switch and getAdvisedOptionNames
 * all cover that single option.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

import print.io.R;
import print.io.beans.productvariants.Option;

/**
 * Option steps for size only.
 */
public class SizeOnlySteps extends BaseOptionAdvisor {

    public SizeOnlySteps(OptionHost host) {
        super(host);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    protected OptionEditor createStepWithOptions(int position, List<Option> selectedOptions) {
        switch (position) {
            case 0:
                return new HorizontalListStep(source, selectedOptions,
                        "Size", R.string.step_choose_size);
        }
        return null;
    }

    @Override
    public int getItemType(int position) {
        // Only position 0 is the list step and has type 0; other positions report type 1 and get a
        // null editor.
        return position == 0 ? 0 : 1;
    }

    @Override
    protected List<String> getAdvisedOptionNames() {
        return Arrays.asList("Size");
    }
}
