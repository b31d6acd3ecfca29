/*
 * Defines a single option-picking step, choosing a size, at position 0.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

import print.io.R;
import print.io.beans.productvariants.Option;

public class SizeOptionAdvisor extends BaseOptionAdvisor {

    public SizeOptionAdvisor(OptionHost anOwner) {
        super(anOwner);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    protected OptionEditor createStepWithOptions(int position, List<Option> options) {
        // Any position other than 0 gets null.
        if (position == 0) {
            return new HorizontalListStep(source, options, "Size", R.string.step_choose_size);
        }
        return null;
    }

    @Override
    public int getItemType(int position) {
        // Only position 0 uses item type 0; any other position reports type 1.
        return position == 0 ? 0 : 1;
    }

    @Override
    protected List<String> getAdvisedOptionNames() {
        return Arrays.asList("Size");
    }
}
