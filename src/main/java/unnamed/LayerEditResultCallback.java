package unnamed;

import android.graphics.Bitmap;

import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.view.CustomizeProductView;

/**
 * Callback of the layer edit dialog: a save copies the edited container into the layer, a cancel
 * frees the temporary bitmap.
 */
class LayerEditResultCallback implements BaseDialog.EditCallback {
    final BitmapLoadListener owner;
    private final Bitmap bitmap;
    private final CustomizeProductView view;
    private final Layer layer;

    LayerEditResultCallback(BitmapLoadListener owner, Bitmap bitmap, CustomizeProductView view, Layer layer) {
        this.owner = owner;
        this.bitmap = bitmap;
        this.view = view;
        this.layer = layer;
    }

    @Override
    public void onCancelled() {
        // release the temporary bitmap
        if (bitmap != null && !bitmap.isRecycled()) {
            // Skips recycling when the bitmap was already freed, so a repeated completion does no
            // harm.
            bitmap.recycle();
        }

        // The highlight is cleared on cancel whether or not a bitmap was held.
        view.clearHighlight();
    }

    @Override
    public void onSave(LayerImageContainer container) {
        // Copies the loaded data into the layer's existing container, then asks for a redraw from
        // any thread.
        layer.getContainer().copyFrom(container);
        // The highlight stays as it is after a save; the redraw picks up the copied container.
        view.postInvalidate();
    }
}
