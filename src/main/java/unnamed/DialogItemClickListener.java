/*
 * Click listener bound to one item's index and value. On click it forwards both to the dialog's
 * item listener, which is looked up at click time so a listener set later still receives them; it
 * does nothing if none is set.
 */
package unnamed;

import android.view.View;

class DialogItemClickListener implements View.OnClickListener {
	final ConfirmDialog dialog;
	private final int index;
	private final Object item;

	DialogItemClickListener(ConfirmDialog dialog, int index, Object item) {
		this.dialog = dialog;
		this.index = index;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		if (ConfirmDialog.getItemListener(dialog) != null) {
			ConfirmDialog.getItemListener(dialog).onItemSelected(index, item);
		}
	}
}
