/*
 * Single-step option flow that offers only sizes, shown as a horizontal list over the visible
 * options, and advises only the Size option name.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

import print.io.R;
import print.io.beans.productvariants.Option;

public class SizeOnlyVariantFlow extends BaseOptionAdvisor
{

	public SizeOnlyVariantFlow(OptionHost source)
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
				return new HorizontalListStep(source, visibleOptions, "Size", R.string.step_choose_size);
		}
		
		// Any step other than 0 builds no editor.
		return null;
	}

	@Override
	public int getItemType(int positionAfterClick)
	{
		// Only position 0 gives type 0; every other position gives 1.
		return (positionAfterClick == 0 ? 0 : 1);
	}

	@Override
	protected List<String> getAdvisedOptionNames()
	{
		return Arrays.asList("Size");
	}

}
