package print.io;

import android.view.View;

import unnamed.ProductTypes;
import unnamed.StringUtils;

/**
 * Makes the hint view and the label frame visible once the label view has non-empty text. If the
 * text is empty, their visibility is left unchanged.
 */
class ComingSoonLabelRunnable implements Runnable
{
	final ProductDetailsV2PageListener outer;

	ComingSoonLabelRunnable(ProductDetailsV2PageListener outer)
	{
		this.outer = outer;
	}

	@Override
	public void run()
	{
		if (StringUtils.isNotEmpty(outer.activity.labelView.getText().toString()))
		{
			ProductTypes.setVisibilityByFlag(true, new View[]{outer.activity.hintView, outer.activity.labelFrame});
		}
	}
}
