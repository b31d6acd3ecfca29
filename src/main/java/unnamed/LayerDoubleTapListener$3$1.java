package unnamed;

import android.graphics.Bitmap;

import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;

class LayerDoubleTapListener$3$1 implements BaseDialog.EditCallback {
	final LayerDoubleTapListener$3 outer;
	private final Bitmap bitmap;

	LayerDoubleTapListener$3$1(LayerDoubleTapListener$3 outer, Bitmap bitmap) {
		this.outer = outer;
		this.bitmap = bitmap;
	}

	/**
	 * Copies the edited values into the layer's current container, keeping the same object, then
	 * redraws the view.
	 */
	@Override
	public void onSave(LayerImageContainer container) {
		Layer layer1 = LayerDoubleTapListener.getLayer(outer.view);
		layer1.getContainer().copyFrom(container);
		LayerDoubleTapListener.getView(outer.view).postInvalidate();
	}

	@Override
	public void onCancelled() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		LayerDoubleTapListener.getView(outer.view).clearHighlight();
	}
}
