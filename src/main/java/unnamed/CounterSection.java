/*
 * Option advisor whose getOption builds a new CounterStep over the shared source for any step
 * index, with arguments 2 and true. Its other overrides return zero or null.
 */
package unnamed;

import java.util.List;

import print.io.beans.productvariants.Option;

public class CounterSection extends BaseOptionAdvisor {
    public CounterSection(OptionHost session) {
        super(session);
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    protected OptionEditor createStepWithOptions(int step, List<Option> options) {
        return null;
    }

    @Override
    public OptionEditor getOption(int step) {
        // Each call makes a fresh CounterStep, whatever step is asked for.
        return new CounterStep(source, 2, true);
    }

    @Override
    public int getItemType(int step) {
        return 0;
    }

    @Override
    protected List<String> getAdvisedOptionNames() {
        return null;
    }
}
