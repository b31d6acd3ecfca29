/*
 * Works like its parent horizontal-list step, except that each option item is inflated from the
 * small square layout.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import print.io.R;
import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductVariant;

public class SquareSmallStep extends HorizontalListStep {

    public SquareSmallStep(OptionHost optionHost, List<Option> options, String name, int title) {
        super(optionHost, options, name, title);
    }

    @Override
    protected View inflateItemWithVariant(ViewGroup container, Option option, ProductVariant variant) {
        return inflateItem(R.layout.item_custom_step_list_item_square_small, container, option, variant);
    }
}
