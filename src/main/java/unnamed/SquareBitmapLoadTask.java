package unnamed;

import android.content.Context;

/**
 * Background job that loads a bitmap bounded by a square through the caches and passes it to the
 * listener (the same task as AsyncLoadTask).
 */
class SquareBitmapLoadTask implements Runnable {
	private final String url;
	private final int size;
	private final Context context;
	private final BitmapLoadListener listener;

	SquareBitmapLoadTask(String url, int size, Context context, BitmapLoadListener listener) {
		this.url = url;
		this.size = size;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void run() {
		// The same size is used for both width and height.
		CacheKey cacheKey = new CacheKey(url, size, size);
		// The url is trimmed for loading but not for the cache key, so the key keeps any
		// surrounding spaces.
		BitmapHolder result = ImageLoader.loadBitmap(null, context, url.trim(), size, size, cacheKey);
		// With no listener the bitmap is loaded and dropped.
		if (listener != null) {
			listener.onBitmapLoaded(result);
		}
	}
}
