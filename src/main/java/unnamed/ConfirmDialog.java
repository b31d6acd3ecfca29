/*
 * Yes/no dialog built on BaseDialog's title and message. Both buttons dismiss the dialog and
 * report true or false to the ConfirmListener. A cancel also reports false, so the listener cannot
 * tell No from a cancel.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import print.io.R;

public class ConfirmDialog extends BaseDialog implements View.OnClickListener {

	protected Button noButton;
	protected Button yesButton;

	protected ConfirmListener listener;
	protected ItemListener<Object> itemListener;

	/**
	 * Static accessor so DialogItemClickListener, in the same package, can read the item listener
	 * at click time.
	 */
	static ItemListener<Object> getItemListener(ConfirmDialog dialog) {
		return dialog.itemListener;
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.dialog_confirm, container);
	}

	private void notifyResult(boolean confirmed) {
		if (listener != null) listener.onConfirm(confirmed);
	}

	private void onClickYes() {
		// dismiss() does not call onCancel, so each button press reports exactly once.
		dismiss();
		notifyResult(true);
	}

	private void onClickNo() {
		dismiss();
		notifyResult(false);
	}

	public void setConfirmListener(ConfirmListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Cancelling, e.g. with the back key or a touch outside, gives the same false as No. With
		// no listener set, nothing is reported.
		notifyResult(false);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_yes) {
			onClickYes();
		} else if (id == R.id.button_no) {
			onClickNo();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = super.onCreateView(inflater, container, savedInstanceState);
		// The dialog_confirm layout must hold button_no and button_yes, otherwise
		// setOnClickListener throws.
		noButton = (Button) contentView.findViewById(R.id.button_no);
		yesButton = (Button) contentView.findViewById(R.id.button_yes);
		noButton.setOnClickListener(this);
		yesButton.setOnClickListener(this);

		return contentView;
	}

	public interface ItemListener<T> {
		void onItemSelected(int index, T item);
		void onCancel();
	}

	public interface ConfirmListener {
		void onConfirm(boolean confirmed);
	}

}
