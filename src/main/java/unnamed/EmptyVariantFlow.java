/*
 * Option flow with no steps: a count of zero, no editor for any step, type 0 for every position,
 * and null instead of a list of advised option names.
 */
package unnamed;

import java.util.List;

import print.io.beans.productvariants.Option;

public class EmptyVariantFlow extends BaseOptionAdvisor
{

	public EmptyVariantFlow(OptionHost source)
	{
		super(source);
	}

	@Override
	public int getCount()
	{
		return 0;
	}

	@Override
	protected OptionEditor createStepWithOptions(int stepNumber, List<Option> visibleOptions)
	{
		return null;
	}

	@Override
	public int getItemType(int positionAfterClick)
	{
		return 0;
	}

	@Override
	protected List<String> getAdvisedOptionNames()
	{
		return null;
	}

}
