/*
 * An option advisor with a single step, a size step built from the options that match the names
 * Size and Count.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

import print.io.beans.productvariants.Option;

public class SizeCountOptionPicker extends BaseOptionAdvisor {

    public SizeCountOptionPicker(OptionHost source) {
        super(source);
    }

    @Override
    public int getCount() {
        // Only position 0 exists, so createStepWithOptions never reaches its null branch through
        // this count.
        return 1;
    }

    @Override
    protected OptionEditor createStepWithOptions(int position, List<Option> options) {
        switch (position) {
            case 0:
                return new SizeStepSection(source, options);
            default:
                return null;
        }
    }

    @Override
    public int getItemType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    protected List<String> getAdvisedOptionNames() {
        return Arrays.asList("Size", "Count");
    }
}
