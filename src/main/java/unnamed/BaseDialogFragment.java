/*
 * Shows a frameless dialog in a themed style that subclasses can swap through getStyle. The
 * fragment retains its instance across configuration changes.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import print.io.R;

public abstract class BaseDialogFragment extends DialogFragment
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setStyle(STYLE_NO_FRAME, getStyle());
		setRetainInstance(true);
	}

	protected int getStyle()
	{
		return R.style.ThemePrintIODialog;
	}

	private boolean isCanceledOnTouchOutside;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The flag is read only here, so setCanceledOnTouchOutside must be called before the
		// dialog is created to take effect.
		dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
		return dialog;
	}

	@Override
	public void onDestroyView()
	{
		// Clearing the dismiss message on a retained fragment stops the dialog from being
		// dismissed when its view is torn down for a configuration change.
		if(getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}
	
	public void setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside)
	{
		this.isCanceledOnTouchOutside = isCanceledOnTouchOutside;
	}
}
