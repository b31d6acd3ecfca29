package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Applies a finished load result to its image view, unless the request was cancelled.
 */
class ImageLoadThread extends Thread {
	final ImageLoadRequest request;
	private final DialogHelper result;

	ImageLoadThread(ImageLoadRequest request, DialogHelper result) {
		super();
		this.request = request;
		this.result = result;
	}

	@Override
	public void run() {
		// On cancel, the view is left untouched and the callback, if any, reports failure.
		if (ImageLoadRequest.isCancelled(request)) {
			if (request.clearCache) {
				TryAgainDialog.getCache((Context) request.context).remove(request.cacheKey);
				SingleChoiceDialog.removeCache(request.cacheKey, null);
			}
			if (request.callback != null) {
				request.callback.onImageLoaded(false, null);
			}
			return;
		}

		// Locks the view so a competing load cannot swap it between the key check and the drawable
		// update.
		synchronized (request.imageView) {
			// A view rebound to another key since the request ignores this result, and no callback
			// fires.
			if (request.cacheKey.equals(request.imageView.getCacheKey())) {
				if (result != null) {
					if (request.scaleType != null) {
						request.imageView.setScaleType(request.scaleType);
					}
					request.imageView.setImageDrawable((Drawable) result);
				}
				ViewUtils.setVisible(false, request.imageView.getLoadingView());

				// Removes the pending entry only if it still points to this request's thread, so a
				// newer load is not dropped.
				if (TryAgainDialog.getPendingMap().get(request.imageView) == request.pendingThread) {
					TryAgainDialog.getPendingMap().remove(request.imageView);
				}

				if (request.callback != null) {
					request.callback.onImageLoaded(result != null, result);
				}
			}
		}
	}
}
