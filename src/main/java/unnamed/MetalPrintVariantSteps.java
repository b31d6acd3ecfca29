/*
 * Sets up the metal print option advisor as four steps in a fixed order: backing, surface and
 * shape each in a HorizontalListStep, then size in a CouchOptionStep. The advised option names
 * list the same four names in the same order as the step positions.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

import print.io.beans.productvariants.Option;

public class MetalPrintVariantSteps extends BaseOptionAdvisor {
	
	public MetalPrintVariantSteps(OptionHost source) {
		super(source);
	}

	@Override
	public int getCount() {
		return 4;
	}

	@Override
	protected OptionEditor createStepWithOptions(int position, List<Option> options) {
		switch(position) {
			case 0:
				return new HorizontalListStep(source, options, "Backing", print.io.R.string.step_choose_backing);
				
			case 1:
				return new HorizontalListStep(source, options, "Surface", print.io.R.string.step_choose_surface);
				
			case 2:
				return new HorizontalListStep(source, options, "Shape", print.io.R.string.step_choose_shape);
				
			case 3:
				// The size step uses CouchOptionStep rather than a horizontal list; any other
				// position returns null.
				return new CouchOptionStep(source, options, "Metal Print Size", print.io.R.string.step_choose_size);
		}
		return null;
	}

	@Override
	public int getItemType(int position) {
		// Positions 0 and 1 give type 0, positions 2 and 3 give type 1, and anything else gives
		// type 2; for example, the size step at position 3 is type 1.
		return position == 0 || position == 1 ? 0 : position == 2 || position == 3 ? 1 : 2;
	}

	@Override
	protected List<String> getAdvisedOptionNames() {
		return Arrays.asList(new String[]{"Backing", "Surface", "Shape", "Metal Print Size"});
	}
}
