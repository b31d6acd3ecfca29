package unnamed;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;

import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.view.CustomizeProductView;

/**
 * Opens the edit dialog for a layer once its bitmap loads; nothing happens if loading produced no
 * bitmap.
 */
class ImageUploadTask$1 implements BitmapLoadListener {
   final ImageUploadTask this$0;
   private final Layer val$layer;
   private final CustomizeProductView val$view;
   private final FragmentActivity val$activity;
   
   ImageUploadTask$1(final ImageUploadTask this$0, final Layer val$layer, final CustomizeProductView val$view, final FragmentActivity val$activity) {
      super();
      this.this$0 = this$0;
      this.val$layer = val$layer;
      this.val$view = val$view;
      this.val$activity = val$activity;
   }
   
   @Override
   public void onBitmapLoaded(final BitmapHolder loadedBitmap) {
      if (loadedBitmap != null) {
         final Bitmap bitmap = loadedBitmap.getBitmap();
         final LayerEditDialog imageEditDialog = new LayerEditDialog();
         imageEditDialog.setEditCallback(new LayerEditDialog.EditCallback() {
            @Override
            public void onCancelled() {
               // Only the cancel path recycles the bitmap, since the dialog no longer needs it.
               if (bitmap != null && !bitmap.isRecycled()) {
                  bitmap.recycle();
               }
               val$view.clearHighlight();
            }
            
            @Override
            public void onSave(final LayerImageContainer copyFrom) {
               // Copies the edited state into the layer's existing container instead of replacing
               // it, then schedules a redraw from any thread.
               val$layer.getContainer().copyFrom(copyFrom);
               val$view.postInvalidate();
            }
         });
         imageEditDialog.loadLayer(this.val$layer, bitmap, loadedBitmap.getRotation(), this.val$view.getGlobalScale(), false, this.val$view.getSelectedColor());
         imageEditDialog.show(this.val$activity.getSupportFragmentManager(), null);
      }
   }
}
