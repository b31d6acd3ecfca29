package unnamed;

import android.view.View;

class AlertDialogFragment$ImagePagerAdapter$1
implements BitmapLoadListener
{
  final ImagePreviewDialog owner;
  private final View pageView;

	AlertDialogFragment$ImagePagerAdapter$1(ImagePreviewDialog owner, View pageView)
  {
    this.owner = owner;
    this.pageView = pageView;
  }

  @Override
  public void onBitmapLoaded(BitmapHolder result)
  {
    // Results with no bitmap are dropped, as are results arriving after the fragment is detached;
    // view updates are posted to the UI thread because loading may finish on another thread.
    if ((result != null) && (result.getBitmap() != null) && (this.owner.isAdded()))
      this.owner.getActivity().runOnUiThread(new AlertDialogFragment$ImagePagerAdapter$1$1(this, this.pageView, result));
  }
}
