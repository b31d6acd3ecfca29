/*
 * Option flow with three steps, size, paper finish and page count, each shown as a horizontal list
 * of values; getOption supplies a counter step for every position.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

import print.io.R;
import print.io.beans.productvariants.Option;

public class LayflatPhotobookStep extends BaseOptionAdvisor {

    public LayflatPhotobookStep(OptionHost optionHost) {
        super(optionHost);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    protected OptionEditor createStepWithOptions(int position, List<Option> values) {

        switch (position) {
            case 0:
                return new HorizontalListStep(this.source, values, "Size", R.string.step_choose_size);
            case 1:
                return new HorizontalListStep(this.source, values, "Paper Finish", R.string.step_choose_paper_finish);
            case 2:
                return new HorizontalListStep(this.source, values, "Page Count", R.string.step_choose_page_count);
        }
        // Positions past 2 have no step and return null.
        return null;
    }

    @Override
    public OptionEditor getOption(int position) {
        return new CounterStep(this.source, 2, true);
    }

    @Override
    public int getItemType(int position) {

        switch (position) {
            case 0:
            case 1:
                return 0;
            case 2:
                return 1;
        }

        return 2;
    }

    @Override
    protected List<String> getAdvisedOptionNames() {
        // Names follow the same order as the positions in createStepWithOptions.
        return Arrays.asList("Size", "Paper Finish", "Page Count");
    }

}
