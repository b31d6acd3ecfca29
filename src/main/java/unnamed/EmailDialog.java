/*
 * Dialog with an email field. The close icon dismisses it. Send passes the field's text to the
 * SendListener without dismissing, so closing after a send is left to the listener.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import print.io.R;

public class EmailDialog extends BaseDialogFragment implements View.OnClickListener {

	private EditText emailField;
	private SendListener listener;

	public void setSendListener(SendListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.imageview_close) {
			dismiss();
		} else if (id == R.id.button_send) {
			if (listener != null) {
				// The text goes out as typed, neither trimmed nor checked; with no listener set,
				// Send does nothing.
				listener.onSend(emailField.getText().toString());
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_coming_soon, container);
		// The dialog_coming_soon layout must hold all three of these ids.
		emailField = (EditText) view.findViewById(R.id.edittext_enter_your_email);
		view.findViewById(R.id.imageview_close).setOnClickListener(this);
		view.findViewById(R.id.button_send).setOnClickListener(this);

		return view;
	}

	public interface SendListener {
		void onSend(String email);
	}
}
