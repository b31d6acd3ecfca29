/*
 * On a double tap on a layer that holds a photo, loads that photo's JPEG at up to half the screen
 * width and opens a LayerEditDialog on it. Saving copies the edited container into the layer and
 * redraws. Cancelling recycles the bitmap and clears the highlight.
 */
package unnamed;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;

import java.io.File;

import print.io.Constants;
import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.view.CustomizeProductView;

public class LayerDoubleTapListener implements CustomizeProductView.DoubleTapListener {

	@Override
	public void onLayerDoubleTap(final CustomizeProductView view, String tag) {
		final FragmentActivity context = view.getFragmentActivity();
		final Layer layer = view.getSpace().getLayerById(tag);
		final LayerImageContainer container = layer.getContainer();
		// A layer without an image container has no photo to edit, so the tap is ignored.
		if (container == null) return;

		// The path is the app's external photos directory, then a separator, then the photo's
		// unique id plus ".jpg".
		String filePath = new StringBuilder()
				.append(context.getExternalFilesDir(Constants.Directories.PHOTOS).getAbsolutePath())
				.append(File.separatorChar)
				.append(container.photoData.getUniqueId())
				.append(".jpg")
				.toString();

		// E.g. a screen 1080 pixels wide gives a limit of 540.
		int maxWidth = ProductTypes.getScreenWidth(context) / 2;
		ImageLoader.loadBitmap(context, filePath, maxWidth, new BitmapLoadListener() {
			@Override
			public void onBitmapLoaded(BitmapHolder holder) {
				// A null holder means there is no bitmap, so no dialog opens.
				if (holder == null) return;
				final Bitmap bitmap = holder.getBitmap();
				int rotation = holder.getRotation();
				LayerEditDialog dialog = new LayerEditDialog();
				dialog.setEditCallback(new LayerEditDialog.EditCallback() {
					@Override
					public void onSave(LayerImageContainer container) {
						// copyFrom writes into the layer's existing container, so the view shows
						// the edit on its next draw.
						layer.getContainer().copyFrom(container);
						view.postInvalidate();
					}

					@Override
					public void onCancelled() {
						if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
						view.clearHighlight();
					}
				});
				dialog.loadLayer(layer, bitmap, rotation, view.getGlobalScale(), false, view.getSelectedColor());
				dialog.show(context.getSupportFragmentManager(), null);
			}
		});
	}
}
