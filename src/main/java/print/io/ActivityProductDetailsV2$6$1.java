package print.io;

import android.view.View;

import unnamed.ProductApiUrls;
import unnamed.TextHelper;

/**
 * Shows the hint and label frame, but only when the label has text.
 */
class ActivityProductDetailsV2$6$1 implements Runnable
{
	final ActivityProductDetailsV2$6 outer;

	ActivityProductDetailsV2$6$1(ActivityProductDetailsV2$6 o)
	{
		outer = o;
	}

	@Override
	public void run()
	{
		// An empty label keeps both views hidden, so no blank frame is shown.
		if (TextHelper.isNotEmpty(ActivityProductDetailsV2.getLabelView(ActivityProductDetailsV2$6.getActivity(outer)).getText().toString()))
		{
			ProductApiUrls.setVisible(true, new View[]{ActivityProductDetailsV2$6.getActivity(outer).hintView, ActivityProductDetailsV2.getLabelFrame(ActivityProductDetailsV2$6.getActivity(outer))});
		}
	}
}
