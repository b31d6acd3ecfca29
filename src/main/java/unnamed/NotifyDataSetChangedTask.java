/*
 * Wraps the adapter's notifyDataSetChanged call in a Runnable so it can be posted or scheduled.
 */
package unnamed;

class NotifyDataSetChangedTask implements Runnable {
   final SelectedPhotosAdapter adapter;

   NotifyDataSetChangedTask(SelectedPhotosAdapter adapter) {
      this.adapter = adapter;
   }
   
   public void run() {
      adapter.notifyDataSetChanged();
   }
}
