/*
 * Describes the mug's option steps: five horizontal-list steps for size, type, color, hand
 * preference and image, in that order.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

import print.io.R;
import print.io.beans.productvariants.Option;

public class MugVariantSteps extends BaseOptionAdvisor {

    public MugVariantSteps(OptionHost optionHost) {
        super(optionHost);
    }

    @Override
    public int getCount() {
        return 5;
    }

    @Override
    protected OptionEditor createStepWithOptions(int position, List<Option> options) {
        // Maps each position to its step; any position outside 0 to 4 returns null.
        switch (position) {
            case 0:
                return new HorizontalListStep(source, options, "Size", R.string.step_choose_size);
            case 1:
                return new HorizontalListStep(source, options, "Type", R.string.step_choose_type);
            case 2:
                return new HorizontalListStep(source, options, "Color", R.string.step_choose_color);
            case 3:
                return new HorizontalListStep(source, options, "Hand Preference", R.string.step_choose_hand_preference);
            case 4:
                return new HorizontalListStep(source, options, "Image", R.string.step_choose_image);
        }
        return null;
    }

    @Override
    protected List<String> getAdvisedOptionNames() {
        // This list is ordered differently from the steps above: Color comes first here.
        return Arrays.asList("Color", "Size", "Type", "Hand Preference", "Image");
    }

    @Override
    public int getItemType(int position) {
        // Positions 0 to 2 share view type 0 and positions 3 and 4 share type 1. Type 2 never
        // occurs within the five counted steps.
        switch (position) {
            case 0:
            case 1:
            case 2:
                return 0;

            case 3:
            case 4:
                return 1;

            default:
                return 2;
        }
    }
}
