/*
 * Single-step option flow whose one step is a MaterialStepSection built over the visible options.
 * It advises the option names Material and Size.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

import print.io.beans.productvariants.Option;

public class OneStepVariantFlow extends BaseOptionAdvisor
{

	public OneStepVariantFlow(OptionHost source)
	{
		super(source);
	}

	@Override
	public int getCount()
	{
		return 1;
	}

	@Override
	protected OptionEditor createStepWithOptions(int stepNumber, List<Option> visibleOptions)
	{
		switch (stepNumber)
		{
			case 0:
				// One MaterialStepSection covers every visible option, so no other step number makes
				// an editor.
				return new MaterialStepSection(source, visibleOptions);
		}
		
		return null;
	}

	@Override
	public int getItemType(int positionAfterClick)
	{
		// Only position 0 gives type 0; every other position, negatives included, gives type 1.
		return (positionAfterClick == 0 ? 0 : 1);
	}

	@Override
	protected List<String> getAdvisedOptionNames()
	{
		return Arrays.asList("Material", "Size");
	}

}
