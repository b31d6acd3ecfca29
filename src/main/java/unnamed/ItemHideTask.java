/*
 * Runnable that passes the holder's progress bar to ProductTypes.setVisibilityByFlag with the flag
 * false, so the call can be posted and run later.
 */
package unnamed;

import android.view.View;

class ItemHideTask implements Runnable {
   final SelectedPhotosAdapter adapter;
   private final SelectedPhotosAdapter.PhotoHolder holder;

   ItemHideTask(SelectedPhotosAdapter adapter, SelectedPhotosAdapter.PhotoHolder holder) {
      this.adapter = adapter;
      this.holder = holder;
   }

   public void run() {
      View[] views = new View[1];
      views[0] = holder.progress;
      ProductTypes.setVisibilityByFlag(false, views);
   }
}
