/*
 * Receives the loaded bitmap for one preview page and, when it holds a bitmap and the owning
 * dialog is still added, posts ImagePreviewShowTask to the UI thread.
 */
package unnamed;

import android.view.View;

class ImagePreviewBitmapListener
implements BitmapLoadListener
{
  final ImagePreviewDialog owner;
  private final View pageView;

	ImagePreviewBitmapListener(ImagePreviewDialog owner, View pageView)
  {
    this.owner = owner;
    this.pageView = pageView;
  }

  @Override
  public void onBitmapLoaded(BitmapHolder result)
  {
    // Load results may arrive on a worker thread, so views are only touched inside the posted
    // task; the isAdded check comes before getActivity so a detached dialog is skipped.
    if ((result != null) && (result.getBitmap() != null) && (this.owner.isAdded()))
      this.owner.getActivity().runOnUiThread(new ImagePreviewShowTask(this, this.pageView, result));
  }
}
