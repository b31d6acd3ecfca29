package unnamed;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

import print.io.beans.producttemplate.LayerImageContainer;

class LayerImageCallback implements BaseDialog.Callback {
   final ImageLoadListener outer;
   private final Bitmap bitmap;
   private final LayerImageContainer container;

   LayerImageCallback(ImageLoadListener outer, Bitmap bitmap, LayerImageContainer container) {
      this.outer = outer;
      this.bitmap = bitmap;
      this.container = container;
   }

   @Override
   public void onRecycle() {
      if (bitmap != null && !bitmap.isRecycled()) {
         bitmap.recycle();
      }
   }

   @Override
   public void onLoaded(LayerImageContainer result) {
      // Thumbnail errors are only printed. The copied container stays applied either way.
      container.copyFrom(result);
      try {
         // delete previous thumbnail
         String oldThumbnailUrl = container.photoData.getLocalThumbnailUrl();
         // The old thumbnail file is removed before the new one is saved, so repeated edits do not
         // pile up cache files.
         if (oldThumbnailUrl  != null) {
            Dialog2.deleteFile(oldThumbnailUrl);
         }
         
         // save new thumbnail
         File cacheDir = SelectedPhotosAdapter.getCacheDirectory(outer.adapter);
         String thumbnailUrl = Dialog2.saveThumbnail(cacheDir, container.bitmap, outer.adapter.statusBarHeight);
         container.photoData.setLocalThumbnailUrl(thumbnailUrl);
      } catch (IOException e) {
         e.printStackTrace();
      }
      // The bitmap is dropped after saving so the container does not hold the full image in
      // memory.
      container.bitmap = null;
      outer.adapter.notifyDataSetChanged();
   }
}
