/*
 * Receives the outcome of a layer edit dialog: on cancel it frees the given bitmap, and on save it
 * copies the result into the container, replaces its stored thumbnail file and refreshes the
 * adapter.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.IOException;

import print.io.beans.producttemplate.LayerImageContainer;

class LayerImageCallback implements LayerEditDialog.EditCallback {
   final StickerbookAdapter outer;
   private final Bitmap bitmap;
   private final LayerImageContainer container;

   LayerImageCallback(StickerbookAdapter outer, Bitmap bitmap, LayerImageContainer container) {
      this.outer = outer;
      this.bitmap = bitmap;
      this.container = container;
   }

   @Override
   public void onCancelled() {
      if (bitmap != null && !bitmap.isRecycled()) {
         bitmap.recycle();
      }
   }

   @Override
   public void onSave(LayerImageContainer result) {
      container.copyFrom(result);
      try {
         // delete previous thumbnail
         String oldThumbnailUrl = container.photoData.getLocalThumbnailUrl();
         if (oldThumbnailUrl  != null) {
            ImageFileUtils.deleteFile(oldThumbnailUrl);
         }
         
         // save new thumbnail
         String thumbnailUrl = ImageFileUtils.saveStickerbookThumbnail(outer.activity, container.bitmap, outer.imageSize);
         container.photoData.setLocalThumbnailUrl(thumbnailUrl);
      } catch (IOException e) {
         e.printStackTrace();
      }
      // Cleared only after the thumbnail save above, which reads it; an IOException skips the rest
      // of the try block, yet the bitmap is still dropped and the list still refreshed.
      container.bitmap = null;
      outer.notifyDataSetChanged();
   }
}
