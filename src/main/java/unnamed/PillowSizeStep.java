package unnamed;

import print.io.R;

/**
 * Layout step for one side of a pillow: the front or the back layout.
 */
public class PillowSizeStep extends CounterStep {

	public PillowSizeStep(OptionHost host, boolean front) {
		// Both sides share the same settings; only the title string differs.
		super(host, 4, false, front ? R.string.step_choose_pillow_front : R.string.step_choose_pillow_back);
	}
}
