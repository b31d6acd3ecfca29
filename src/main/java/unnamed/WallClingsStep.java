/*
 * Option flow with one step, which chooses the size from a horizontal list of values.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

import print.io.R;
import print.io.beans.productvariants.Option;

public class WallClingsStep extends BaseOptionAdvisor {

    public WallClingsStep(OptionHost optionHost) {
        super(optionHost);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    protected OptionEditor createStepWithOptions(int position, List<Option> values) {

        // Any position other than 0 has no step and returns null.
        switch (position) {
            case 0:
                return new HorizontalListStep(this.source, values, "Size", R.string.step_choose_size);
        }
        return null;
    }

    @Override
    public int getItemType(int position) {

        switch (position) {
            case 0:
                return 0;
        }

        return 1;
    }


    @Override
    protected List<String> getAdvisedOptionNames() {
        return Arrays.asList("Size");
    }

}
