package unnamed;

import android.view.View;

/**
 * Click listener that reports its item at the plain index, which is never negative for valid
 * indices.
 */
class LayerEditDialog$2 implements View.OnClickListener {

	/**
	 * Matching index in the data array.
	 */
	private final int index;

	/**
	 * The item itself.
	 */
	private final Object item;

    final LayerEditDialog dialog;

	LayerEditDialog$2(LayerEditDialog layerEditDialog, int i, Object object) {
        dialog = layerEditDialog;
        index = i;
        item = object;
    }

	@Override
	public void onClick(View v) {
		if (LayerEditDialog.getEditCallback(dialog) != null) {
			LayerEditDialog.getEditCallback(dialog).onItemSelected(index, item);
		}
	}

}
