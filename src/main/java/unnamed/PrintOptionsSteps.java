/*
 * Describes a two-step option flow: step 0 asks for the Print Material option and step 1 for Print
 * Size, each shown as a HorizontalListStep with its prompt string. getCount, the switch and
 * getAdvisedOptionNames cover the same two options in the same order.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

import print.io.R;
import print.io.beans.productvariants.Option;

/**
 * Option steps for material and size.
 */
public class PrintOptionsSteps extends BaseOptionAdvisor {

    public PrintOptionsSteps(OptionHost host) {
        super(host);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    protected OptionEditor createStepWithOptions(int position, List<Option> selectedOptions) {
        switch (position) {
            case 0:
                return new HorizontalListStep(source, selectedOptions,
                        "Print Material", R.string.step_choose_material);
            case 1:
                return new HorizontalListStep(source, selectedOptions,
                        "Print Size", R.string.step_choose_size);
        }
        return null;
    }

    @Override
    public int getItemType(int position) {
        // Positions 0 and 1 are the list steps and have type 0; any other position reports type 1
        // and gets a null editor from createStepWithOptions.
        return position == 0 || position == 1 ? 0 : 1;
    }

    @Override
    protected List<String> getAdvisedOptionNames() {
        return Arrays.asList("Print Material", "Print Size");
    }
}
