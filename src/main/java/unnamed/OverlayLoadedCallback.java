/*
 * Stores a loaded overlay bitmap in the adapter's overlayBitmap field, logs a warning when no
 * result arrived, and counts the latch down either way so a waiting thread is released.
 */
package unnamed;

import java.util.concurrent.CountDownLatch;

class OverlayLoadedCallback implements BitmapLoadListener {
   final StickerbookAdapter adapter;
   private final CountDownLatch latch;

   OverlayLoadedCallback(StickerbookAdapter adapter, CountDownLatch latch) {
      this.adapter = adapter;
      this.latch = latch;
   }

   @Override
   public void onBitmapLoaded(BitmapHolder result) {
      if (result != null) {
         adapter.overlayBitmap = result.getBitmap();
      } else {
         StickerbookAdapter.log.warn("Could not create shopping cart icon; Overlay MyBitmap is null");
      }
      latch.countDown();
   }
}
