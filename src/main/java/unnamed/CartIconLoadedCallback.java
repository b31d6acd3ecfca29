package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.concurrent.CountDownLatch;

class CartIconLoadedCallback implements BitmapLoadListener {
   final SelectedPhotosAdapter adapter;
   private final Canvas canvas;
   private final CountDownLatch latch;

   CartIconLoadedCallback(SelectedPhotosAdapter adapter, Canvas canvas, CountDownLatch latch) {
      this.adapter = adapter;
      this.canvas = canvas;
      this.latch = latch;
   }

   @Override
   public void onBitmapLoaded(BitmapHolder result) {
      if (result != null) {
         Bitmap thumb = result.getBitmap();
         if (thumb != null) {
            // These offsets center the thumbnail in the icon. For example, an icon width of 100
            // and a bitmap width of 60 give an x offset of 20.
            canvas.drawBitmap(thumb, 
                (SelectedPhotosAdapter.getIconWidth(adapter) - SelectedPhotosAdapter.getBitmapWidth(adapter)) / 2.0f,
                (SelectedPhotosAdapter.getIconHeight(adapter) - SelectedPhotosAdapter.getBitmapHeight(adapter)) / 2.0f, 
                null);
         } else {
            SelectedPhotosAdapter.getLog().warn("Could not create shopping cart icon; ThumbnailBitmap is null");
         }
      } else {
         SelectedPhotosAdapter.getLog().warn("Could not create shopping cart icon; Thumbnail MyBitmap is null");
      }
      // The latch is counted down on every path, so a waiting thread is released even when loading
      // failed.
      latch.countDown();
   }
}
