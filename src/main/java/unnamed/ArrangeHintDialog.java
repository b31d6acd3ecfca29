package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import print.io.R;

/**
 * Asks how the chosen photos go into the layout: arranged at random by the app, or dragged into
 * the slots by hand. Every way of closing it is reported through onArrangeDismissed.
 */
public class ArrangeHintDialog extends BaseDialog implements View.OnClickListener {

	/**
	 * The listener receiving the user's choice.
	 */
	public interface Listener {

		void onManualDragSelected();

		void onAutoArrangeSelected();

		void onArrangeDismissed();
	}

	private Listener listener;

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.dialog_arrange_hint, container);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		view.findViewById(R.id.button_auto_arrange).setOnClickListener(this);
		view.findViewById(R.id.button_arrange_manually).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Dismissed first, then the choice is reported, then the dismissal.
		dismiss();
		if (listener != null) {
			if (v.getId() == R.id.button_auto_arrange) {
				listener.onAutoArrangeSelected();
			} else {
				// Only two buttons are wired to this listener, so anything other than auto counts
				// as manual.
				listener.onManualDragSelected();
			}
			listener.onArrangeDismissed();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Back or a touch outside reports only the dismissal, with no choice.
		super.onCancel(dialog);
		if (listener != null) {
			listener.onArrangeDismissed();
		}
	}
}
