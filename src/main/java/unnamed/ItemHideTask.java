package unnamed;

import android.view.View;

class ItemHideTask implements Runnable {
   final SelectedPhotosAdapter adapter;
   private final ItemHolder holder;

   ItemHideTask(SelectedPhotosAdapter adapter, ItemHolder holder) {
      this.adapter = adapter;
      this.holder = holder;
   }

   public void run() {
      View[] views = new View[1];
      views[0] = holder.view;
      // The array holds one entry because the helper accepts several views at once.
      ViewUtils.setVisibilityByFlag(false, views);
   }
}
