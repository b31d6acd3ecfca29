/*
 * Opens a layer edit dialog once the layer's bitmap has loaded, then applies a saved edit to the
 * layer or discards a cancelled one on the customize-product view.
 */
package unnamed;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;

import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.view.CustomizeProductView;

class LayerEditDialogOpener implements BitmapLoadListener {
   final ImageUploadTask task;
   private final Layer layer;
   private final CustomizeProductView view;
   private final FragmentActivity activity;
   
   LayerEditDialogOpener(final ImageUploadTask task, final Layer layer, final CustomizeProductView view, final FragmentActivity activity) {
      super();
      this.task = task;
      this.layer = layer;
      this.view = view;
      this.activity = activity;
   }
   
   @Override
   public void onBitmapLoaded(final BitmapHolder loadedBitmap) {
      // A null load does nothing, so no dialog opens.
      if (loadedBitmap != null) {
         final Bitmap bitmap = loadedBitmap.getBitmap();
         final LayerEditDialog imageEditDialog = new LayerEditDialog();
         imageEditDialog.setEditCallback(new LayerEditDialog.EditCallback() {
            @Override
            public void onCancelled() {
               // Only cancel recycles the bitmap; a save leaves it alone.
               if (bitmap != null && !bitmap.isRecycled()) {
                  bitmap.recycle();
               }
               view.clearHighlight();
            }
            
            @Override
            public void onSave(final LayerImageContainer copyFrom) {
               // The edited copy is written into the layer's existing container, and
               // postInvalidate redraws the view with the new state.
               layer.getContainer().copyFrom(copyFrom);
               view.postInvalidate();
            }
         });
         imageEditDialog.loadLayer(this.layer, bitmap, loadedBitmap.getRotation(), this.view.getGlobalScale(), false, this.view.getSelectedColor());
         imageEditDialog.show(this.activity.getSupportFragmentManager(), null);
      }
   }
}
