/*
 * Finishes one image load for a MyImageView. A cancelled request reports failure, and if
 * useRequest is set it first deletes its cache file and clears its cached image. Otherwise the
 * result is shown only if the view still waits for that cache key.
 */
package unnamed;

import android.graphics.drawable.Drawable;

class ImageLoadThread extends Thread {
	final BitmapLoader.LoadThread request;
	private final BitmapHolder result;

	ImageLoadThread(BitmapLoader.LoadThread request, BitmapHolder result) {
		super();
		this.request = request;
		this.result = result;
	}

	@Override
	public void run() {
		if (request.future.isCancelled()) {
			if (request.useRequest) {
				BitmapLoader.getInstance(request.context).deleteCacheFile(request.request);
				ImageLoader.setCachedImage(request.request, null);
			}
			if (request.callback != null) {
				request.callback.onImageLoaded(false, null);
			}
			return;
		}

		synchronized (request.imageView) {
			if (request.request.equals(request.imageView.getCacheKey())) {
				if (result != null) {
					if (request.scaleType != null) {
						request.imageView.setScaleType(request.scaleType);
					}
					request.imageView.setImageDrawable((Drawable) result);
				}
				ProductTypes.setVisibilityByFlag(false, request.imageView.getLoadingView());

				// Removes the pending entry only if it is this request's future, so a newer load
				// for the view keeps its entry.
				if (ImageLoader.getPendingLoads().get(request.imageView) == request.future) {
					ImageLoader.getPendingLoads().remove(request.imageView);
				}

				if (request.callback != null) {
					request.callback.onImageLoaded(result != null, result);
				}
			}
		}
	}
}
