/*
 * Edit-dialog callback tied to a LayerEditController. Saving copies the edit into the controller's
 * layer and redraws its product view. Cancelling recycles the dialog's bitmap if it is still live
 * and clears the highlight.
 */
package unnamed;

import android.graphics.Bitmap;

import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;

class SelectedLayerEditCallback implements LayerEditDialog.EditCallback {
	final LayerEditController outer;
	private final Bitmap bitmap;

	SelectedLayerEditCallback(LayerEditController outer, Bitmap bitmap) {
		this.outer = outer;
		this.bitmap = bitmap;
	}

	@Override
	public void onSave(LayerImageContainer container) {
		// outer.layer is read at save time, so the edit goes to whichever layer the controller
		// holds at that moment.
		Layer layer1 = outer.layer;
		layer1.getContainer().copyFrom(container);
		outer.productView.postInvalidate();
	}

	@Override
	public void onCancelled() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		outer.productView.clearHighlight();
	}
}
