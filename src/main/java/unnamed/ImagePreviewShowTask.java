/*
 * Carries a loaded bitmap and the page view it belongs to, so ImagePreviewBitmapListener can hand
 * both to the UI thread, where run swaps that page's spinner for its zoomable image.
 */
package unnamed;

import android.view.View;

import com.ortiz.touch.TouchImageView;

import print.io.R;

class ImagePreviewShowTask
implements Runnable
{
  final ImagePreviewBitmapListener callback;
  private final View pageView;
  private final BitmapHolder result;

	ImagePreviewShowTask(ImagePreviewBitmapListener callback, View pageView, BitmapHolder result)
  {
    this.callback = callback;
    this.pageView = pageView;
    this.result = result;
  }

  /**
   * Runs on the UI thread: it hides the progress view, then shows the loaded bitmap.
   */
  @Override
  public void run()
  {
    this.pageView.findViewById(R.id.progress).setVisibility(View.GONE);
    TouchImageView imageView = (TouchImageView)this.pageView.findViewById(R.id.touchimageview_image);
    // getBitmap is non-null here because ImagePreviewBitmapListener posts this task only after
    // checking it.
    imageView.setImageBitmap(result.getBitmap());
    imageView.setVisibility(View.VISIBLE);
  }
}
