package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Colour picker dialog: dragging over the colour field previews a colour and lifting the finger
 * picks it. The listener hears the picked colour and, whenever the dialog goes away, its dismissal.
 */
public class ColorPickerDialog extends BaseDialogFragment implements ApiRequestCache.ColorPickerCallback {

	private Listener listener;
	private int initialColor;

	/**
	 * Built this way the dialog has a null listener and an initial colour of 0, so it reports
	 * nothing.
	 */
	public ColorPickerDialog() {
	}

	public ColorPickerDialog(Listener listener, int initialColor) {
		this.listener = listener;
		this.initialColor = initialColor;
		setCanceledOnTouchOutside(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view calls back into this dialog for picks and for its own dismiss request.
		return new ApiRequestCache.ColorPickerView(getActivity(), this, initialColor);
	}

	@Override
	public void onColorPicked(int color) {
		if (listener != null) {
			listener.onColorSelected(color);
		}
	}

	@Override
	public void onDismiss() {
		// Dismissing also leads to onDismiss(DialogInterface) below, so the listener hears
		// onDismissed there.
		dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (listener != null) {
			listener.onDismissed();
		}
	}

	public interface Listener {
		void onDismissed();

		void onColorSelected(int color);
	}
}
