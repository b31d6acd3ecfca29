/*
 * Base for dialog fragments that show an optional title and message. The setters store the text
 * and, if the views already exist, also push it to them. onCreateView builds the subclass layout,
 * finds the title and message views in it, then applies the stored text again, so values set
 * before the view existed still appear.
 */
package unnamed;

import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import print.io.R;
import print.io.beans.producttemplate.LayerImageContainer;

public abstract class BaseDialog extends BaseDialogFragment {

	protected TextView messageView;
	protected TextView titleView;
	private String message;
	private Spanned spannedMessage;
	private String title;

	/**
	 * Subclasses return the layout to use; onCreateView then looks for dialog_title and
	 * dialog_message inside it.
	 */
	protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

	public void setMessage(Spanned message) {
		spannedMessage = message;
		if (messageView != null) {
			messageView.setText(message);
		}
	}

	public void setMessage(String message) {
		this.message = message;
		if (messageView != null) {
			messageView.setText(message);
		}
	}

	public void setTitle(String title) {
		this.title = title;
		if (titleView != null) {
			titleView.setText(title);
			// Visibility is set from whether the title is non-blank, so null or "  " gives false.
			ProductTypes.setVisibilityByFlag(StringUtils.isNotBlank(title), titleView);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = createContentView(inflater, container);
		titleView = (TextView) contentView.findViewById(R.id.dialog_title);
		messageView = (TextView) contentView.findViewById(R.id.dialog_message);
		setTitle(title);
		// messageView is used here without a null check, so a layout without dialog_message throws
		// once a message has been set.
		applyMessage();

		return contentView;
	}

	private void applyMessage() {
		// Each setter keeps its own field and neither clears the other, so if both a plain and a
		// spanned message were set, the plain string wins.
		if (message != null) {
			messageView.setText(message);
		} else if (spannedMessage != null) {
			messageView.setText(spannedMessage);
		}
	}

	@Override
	public void onDestroyView() {
		// For a retained instance, clearing the dismiss message keeps the view teardown, e.g. on
		// rotation, from dismissing the dialog.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}

		super.onDestroyView();
	}

	public interface EditCallback {
		void onCancelled();
		void onSave(LayerImageContainer container);
	}
}
