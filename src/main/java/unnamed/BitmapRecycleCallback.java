package unnamed;

import android.graphics.Bitmap;

import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.view.CustomizeProductView;

/**
 * Edit-dialog callback for one layer. Cancelling frees the given bitmap and clears the view's
 * highlight; saving copies the edited image container into the layer's own container and asks the
 * view to redraw.
 */
class BitmapRecycleCallback implements BaseDialog.EditCallback
{
	private final Bitmap bitmap;
	private final CustomizeProductView view;
	private final Layer l;

	BitmapRecycleCallback(Bitmap bitmap, CustomizeProductView view, Layer layer)
	{
		this.bitmap = bitmap;
		this.view = view;
		l = layer;
	}

	@Override
	public void onCancelled()
	{
		// The null and isRecycled checks let cancel run more than once without recycling twice.
		if (bitmap != null && !bitmap.isRecycled())
		{
			bitmap.recycle();
		}
		view.clearHighlight();
	}

	@Override
	public void onSave(LayerImageContainer container)
	{
		l.getContainer().copyFrom(container);
		view.postInvalidate();
	}
}
