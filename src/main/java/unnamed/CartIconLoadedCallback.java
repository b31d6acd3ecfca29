/*
 * Draws a loaded thumbnail onto a shared canvas to build the shopping cart icon, then counts the
 * latch down once the load is handled, whether or not a bitmap arrived.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.concurrent.CountDownLatch;

class CartIconLoadedCallback implements BitmapLoadListener {
   final StickerbookAdapter adapter;
   private final Canvas canvas;
   private final CountDownLatch latch;

   CartIconLoadedCallback(StickerbookAdapter adapter, Canvas canvas, CountDownLatch latch) {
      this.adapter = adapter;
      this.canvas = canvas;
      this.latch = latch;
   }

   @Override
   public void onBitmapLoaded(BitmapHolder result) {
      if (result != null) {
         Bitmap thumb = result.getBitmap();
         if (thumb != null) {
            // The offset centres an item-sized image in an icon-sized canvas: iconWidth 120 and
            // itemWidth 100 give x = (120 - 100) / 2 = 10.
            canvas.drawBitmap(thumb, 
                (adapter.iconWidth - adapter.itemWidth) / 2.0f,
                (adapter.iconHeight - adapter.itemHeight) / 2.0f, 
                null);
         } else {
            StickerbookAdapter.log.warn("Could not create shopping cart icon; ThumbnailBitmap is null");
         }
      } else {
         StickerbookAdapter.log.warn("Could not create shopping cart icon; Thumbnail MyBitmap is null");
      }
      latch.countDown();
   }
}
