package print.io;

import android.content.Intent;

import unnamed.DialogHelper;
import unnamed.ValueHolder;

/**
 * Receives the coasters type picked in a dialog and stores it on the Intent held in the
 * ValueHolder. It then opens the editor with that Intent.
 */
class ProductDetailsV2CoastersTypeListener implements DialogHelper.CoastersTypeListener
{
	final ActivityProductDetailsV2 activity;
	private final ValueHolder holder;

	ProductDetailsV2CoastersTypeListener(ActivityProductDetailsV2 activity, ValueHolder valueHolder)
	{
		this.activity = activity;
		holder = valueHolder;
	}

	@Override
	public void onOptionSelected(int coastersType)
	{
		((Intent) holder.value).putExtra("PRODUCT_COASTERS_TYPE", coastersType);
		// holder.value is cast to Intent without a check, so it must already hold one when an
		// option is selected.
		PIOActivity.startEditorActivity(activity, (Intent) holder.value);
	}

}
