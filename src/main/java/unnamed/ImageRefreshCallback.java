/*
 * When an image task completes, asks the adapter's view to redraw through postInvalidate, which
 * may be called from a non-UI thread. The imagesChanged flag is ignored.
 */
package unnamed;

class ImageRefreshCallback implements CompletionCallback {

    final SelectedPhotosAdapter adapter;

    ImageRefreshCallback(SelectedPhotosAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onComplete(boolean imagesChanged) {
        adapter.v.postInvalidate();
    }
}
