/*
 * Edit-dialog callback for a photobook layer. Saving copies the edited container into the layer's
 * own container and requests a redraw. Cancelling recycles the bitmap given to the dialog, if it
 * is not already recycled, and clears the view's highlight.
 */
package unnamed;

import android.graphics.Bitmap;

import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.view.CustomizeProductView;

class PhotobookLayerEditCallback implements LayerEditDialog.EditCallback {
	final PhotobookRedrawCallback parent;
	private final Bitmap bitmap;
	private final CustomizeProductView view;
	private final Layer layer;

	PhotobookLayerEditCallback(PhotobookRedrawCallback parent, Bitmap bitmap, CustomizeProductView view, Layer layer) {
		this.parent = parent;
		this.bitmap = bitmap;
		this.view = view;
		this.layer = layer;
	}

	@Override
	public void onSave(LayerImageContainer container) {
		// copyFrom is called on the layer's existing container rather than replacing it.
		layer.getContainer().copyFrom(container);
		view.postInvalidate();
	}

	@Override
	public void onCancelled() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		view.clearHighlight();
	}
}
