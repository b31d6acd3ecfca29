package unnamed;

import android.content.Context;

/** Loads an image using a download request. */

/*pp*/ class AsyncLoadTask implements Runnable {

	private final String key;
	private final int size;
	private final Context context;
	private final BitmapLoadListener callback;

	/*pp*/ AsyncLoadTask(String key, int size, Context context, BitmapLoadListener callback) {
		this.key = key;
		this.size = size;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void run() {
		// A request of size by size is created here, so the image is square-bounded and the caller
		// passes no request.
		CacheKey request = new CacheKey(key, size, size);
		// The listener owns the bitmap and may recycle it, so it gets one of its own: not the one
		// the memory cache may hold for views, and none is left there.
		ImageLoader.setCachedImage(request, null);
		// No photo source is passed; the key itself is used for loading.
		BitmapHolder bmap = ImageLoader.loadBitmap(null, context, key.trim(), size, size, request);
		ImageLoader.setCachedImage(request, null);
		if (callback != null) {
			 callback.onBitmapLoaded(bmap);
		}
	}

}
