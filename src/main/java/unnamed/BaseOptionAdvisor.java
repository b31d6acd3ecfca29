/*
 * Base for advisors that leave some product options to the user and preselect the rest. The
 * constructor picks the first value of every option the subclass does not name, and getItem passes
 * those picks to the subclass's createStepWithOptions.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductOption;

public abstract class BaseOptionAdvisor implements OptionAdapter {

	private final PrefixedLogger logger = new PrefixedLogger(new Class[]{getClass(), BaseOptionAdvisor.class});
	protected OptionHost source;
	protected List<Option> selectedOptions;

	public BaseOptionAdvisor(OptionHost host) {
		this.source = host;
		// Called from the base constructor before subclass fields are initialized, so overrides
		// must not depend on them.
		List<String> suggestions = getAdvisedOptionNames();
		if (suggestions == null) {
			suggestions = new ArrayList<String>(0);
		} else {
			suggestions = new ArrayList<String>(suggestions);
		}
		List<ProductOption> options = host.getProductOptions();
		selectedOptions = new ArrayList<Option>(Math.max(options.size() - suggestions.size(), 0));
		for (ProductOption option : options) {
			// Example: options size, color and paper with advised names color and finish select
			// the first size and paper values, and finish is logged as unused. Each match removes
			// one name, so a second option with the same name is preselected.
			if (suggestions.contains(option.getName())) {
				suggestions.remove(option.getName());
			} else {
				selectedOptions.add(option.getValues().get(0));
			}
		}
		if (selectedOptions.size() > 0) {
			logger.info("Using preselected options: " + selectedOptions.toString());
		}
		if (suggestions.size() > 0) {
			logger.debug("Advisor supports unused options: " + suggestions.toString());
		}
	}

	@Override
	public final OptionEditor getItem(int position) {
		return createStepWithOptions(position, selectedOptions);
	}
	
	protected abstract OptionEditor createStepWithOptions(int index, List<Option> selectedOptions);

	@Override
	public int getSelectedIndex() {
		return 1;
	}

	@Override
	public OptionEditor getOption(int index) {
		return new CounterStep(source, 4, false);
	}

	protected abstract List<String> getAdvisedOptionNames();

}
