/*
 * Forwards a click to a ConfirmDialog.ItemListener with the index and item fixed at construction;
 * if the callback is null, the click does nothing.
 */
package unnamed;

import android.view.View;

class ItemIndexClickListener implements View.OnClickListener {

	/**
	 * Matching index in the data array.
	 */
	private final int index;

	/**
	 * The item itself.
	 */
	private final Object item;

    final ConfirmDialog.ItemListener<Object> callback;

	ItemIndexClickListener(ConfirmDialog.ItemListener<Object> callback, int index, Object item) {
        this.callback = callback;
        this.index = index;
        this.item = item;
    }

	@Override
	public void onClick(View v) {
		if (callback != null) {
			callback.onItemSelected(index, item);
		}
	}

}
