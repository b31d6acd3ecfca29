package unnamed;

import android.view.View;

/**
 * Click listener that reports its item with the position encoded as -1 - index, so index 0 gives
 * -1 and index 2 gives -3.
 */
class NegativeIndexClickListener implements View.OnClickListener {

	/**
	 * Matching index in the data array.
	 */
	private final int index;

	/**
	 * The item itself.
	 */
	private final Object item;

    /**
     * Receivers recover the index as -1 - position; for example, position -3 gives index 2.
     */
    final ConfirmDialog.ItemListener<Object> callback;

	NegativeIndexClickListener(ConfirmDialog.ItemListener<Object> callback, int index, Object item) {
        this.callback = callback;
        this.index = index;
        this.item = item;
    }

	@Override
	public void onClick(View v) {
		// With a null callback, the click does nothing.
		if (callback != null) {
			// A negative position lets the receiver tell these clicks apart from
			// ItemIndexClickListener, which reports the index as it is.
			callback.onItemSelected(-1 - index, item);
		}
	}

}
