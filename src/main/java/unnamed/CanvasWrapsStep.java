/*
 * Sets up three option steps for a canvas product. Position 0 picks the shape and position 2 the
 * wrap type, each in a HorizontalListStep, and position 1 picks the size in a CouchOptionStep; any
 * other position gets null.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

import print.io.R;
import print.io.beans.productvariants.Option;

public class CanvasWrapsStep extends BaseOptionAdvisor {


    public CanvasWrapsStep(OptionHost source) {
        super(source);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    protected OptionEditor createStepWithOptions(int position, List<Option> options) {
        if (position == 0) {
            return new HorizontalListStep(source, options, "Shape", R.string.step_choose_shape);
        } else if (position == 1) {
            return new CouchOptionStep(source, options, "Canvas Size", R.string.step_choose_size);
        } else if (position == 2) {
            return new HorizontalListStep(source, options, "Wrap Type", R.string.step_choose_wrap_style);
        } else {
            return null;
        }
    }

    @Override
    public int getItemType(int position) {
        // Positions 0 and 1 share item type 0, and every other position is type 1.
        return (position == 0 || position == 1) ? 0 : 1;
    }

    @Override
    protected List<String> getAdvisedOptionNames() {
        return Arrays.asList(new String[] { "Shape", "Canvas Size", "Wrap Type" });
    }

}
