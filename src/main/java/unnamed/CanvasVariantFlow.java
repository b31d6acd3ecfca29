package unnamed;

import java.util.Arrays;
import java.util.List;

import print.io.R;
import print.io.beans.productvariants.Option;

/**
 * Two-step option flow for canvas products: step 0 offers sizes and step 1 wrap types, each as a
 * horizontal list over the visible options passed in. The advised option names come in the same
 * order as the steps.
 */
public class CanvasVariantFlow extends BaseOptionAdvisor
{
	public CanvasVariantFlow(OptionHost source)
	{
		super(source);
	}
	
	@Override
	public int getCount()
	{
		return 2;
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
						"Canvas Size",
						R.string.step_choose_size);
			
			case 1:
				return new HorizontalListStep(
						source,
						visibleOptions,
						"Wrap Type",
						R.string.step_choose_wrap_style);
				
			
		}
		
		// Any step number other than 0 or 1 yields no editor.
		return null;
	}
	
	@Override
	public int getItemType(int positionAfterClick)
	{
		// Positions 0 and 1 give type 0, so position 2 gives type 1.
		return (positionAfterClick == 0 || positionAfterClick == 1 ? 0 : 1);
	}

	@Override
	protected List<String> getAdvisedOptionNames()
	{
		return Arrays.asList("Canvas Size", "Wrap Type");
	}

}
