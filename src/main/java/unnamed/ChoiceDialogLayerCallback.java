/*
 * Opens a LayerEditDialog on the owner's layer once its bitmap has loaded, passing the loaded
 * rotation and the product view's global scale and selected color. Saving copies the edited
 * container into the owner's layer and schedules a redraw with postInvalidate. Cancelling recycles
 * the loaded bitmap and clears the product view's highlight.
 */
package unnamed;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;

import print.io.beans.producttemplate.LayerImageContainer;

class ChoiceDialogLayerCallback implements BitmapLoadListener {

    final LayerEditController owner;

    private final FragmentActivity activity;

    ChoiceDialogLayerCallback(LayerEditController owner, FragmentActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onBitmapLoaded(final BitmapHolder holder) {

        // A null holder means nothing was loaded, so no dialog is shown.
        if (holder != null) {
            final Bitmap bitmap = holder.getBitmap();

            LayerEditDialog dialog = new LayerEditDialog();
            dialog.setEditCallback(new LayerEditDialog.EditCallback() {

                @Override
                public void onSave(LayerImageContainer container) {
                    owner.layer.getContainer().copyFrom(container);
                    owner.productView.postInvalidate();
                }

                @Override
                public void onCancelled() {
                    // Skips a bitmap that is missing or already recycled.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                    owner.productView.clearHighlight();
                }
            });

            dialog.loadLayer(owner.layer, bitmap, holder.getRotation()
                    , owner.productView.getGlobalScale(), false, owner.productView.getSelectedColor());
            dialog.show(activity.getSupportFragmentManager(), null);
        }
    }
}
