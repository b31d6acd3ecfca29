/*
 * Three-step option flow: size, then material, then back color. Each step is a horizontal list
 * over the visible options with its own prompt string, and the advised option names follow the
 * same order as the steps.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

import print.io.R;
import print.io.beans.productvariants.Option;

public class SizeMaterialBackColorVariantFlow extends BaseOptionAdvisor
{
	public SizeMaterialBackColorVariantFlow(OptionHost source)
	{
		super(source);
	}
	
	@Override
	public int getCount()
	{
		return 3;
	}
	
	@Override
	protected OptionEditor createStepWithOptions(int stepNumber, List<Option> visibleOptions)
	{
		switch(stepNumber)
		{
			case 0:
				return new HorizontalListStep(
						source,
						visibleOptions,
						"Size",
						R.string.step_choose_size);
				
			case 1:
				return new HorizontalListStep(
						source,
						visibleOptions,
						"Material",
						R.string.step_choose_material);
				
			case 2:
				return new HorizontalListStep(
						source,
						visibleOptions,
						"Back Color",
						R.string.step_choose_back_color);
	
			
		}
		
		// Step numbers outside 0 to 2 build no editor.
		return null;
	}
	
	@Override
	public int getItemType(int positionAfterClick)
	{
		// Positions 0, 1 and 2 give type 0; 3 or any other value gives 1.
		return (positionAfterClick == 0 || positionAfterClick == 1 || positionAfterClick == 2 ? 0 : 1);
	}

	@Override
	protected List<String> getAdvisedOptionNames()
	{
		return Arrays.asList("Size", "Material", "Back Color");
	}
}
