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
		// No photo source is passed; the key itself is used for loading.
		BitmapHolder bmap = ImageLoader.loadBitmap(null, context, key.trim(), size, size, request);
		// The listener owns the bitmap and may recycle it: the memory cache keeps no share of it.
		ImageLoader.setCachedImage(request, null);
		if (callback != null) {
			 callback.onBitmapLoaded(bmap);
		}
	}

}
