/*
 * Defines three option-picking steps for print products: print type, print size and frame color,
 * in that order. Positions 0 to 2 map to the editors, their item types and the names in
 * getAdvisedOptionNames.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

import print.io.R;
import print.io.beans.productvariants.Option;

public class PrintOptionAdvisor extends BaseOptionAdvisor {

    public PrintOptionAdvisor(OptionHost anOwner) {
        super(anOwner);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    protected OptionEditor createStepWithOptions(int position, List<Option> options) {
        // Positions outside 0 to 2 get null.
        if (position == 0) {
            return new HorizontalListStep(source, options, "Print Type", R.string.step_choose_print_type);
        }
        else if (position == 1) {
            return new FramedSizeOptionStep(source, options, "Print Size", R.string.step_choose_size);
        }
        else if (position == 2) {
            return new HorizontalListStep(source, options, "Frame Color", R.string.step_choose_frame_color);
        }
        return null;
    }

    @Override
    public int getItemType(int position) {
        // Positions 0 and 1 share item type 0, while frame color at position 2 has type 1.
        return position == 0 || position == 1 ? 0 : 1;
    }

    @Override
    protected List<String> getAdvisedOptionNames() {
        // Order must match the positions in createStepWithOptions.
        return Arrays.asList("Print Type", "Print Size", "Frame Color");
    }
}
