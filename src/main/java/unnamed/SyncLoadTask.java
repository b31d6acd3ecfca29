/*
 * Loads the bitmap for the trimmed key at the given width and height on the calling thread, with
 * no cache request, then passes the result to the callback if there is one.
 */
package unnamed;

import android.content.Context;

/** Synchronously loads an image. */
/*pp*/ class SyncLoadTask implements Runnable {

	private final Context context;
	private final String key;
	private final int width;
	private final int height;
	private final int extra;
	private final BitmapLoadListener callback;

	/*pp*/ SyncLoadTask(Context context, String key, int width, int height, int extra,
			BitmapLoadListener callback) {
		this.context = context;
		this.key = key;
		this.width = width;
		this.height = height;
		this.extra = extra;
		this.callback = callback;
	}

	@Override
	public void run() {
		// A null key throws here.
		BitmapHolder bmap = ImageLoader.loadBitmap(null, context, key.trim(), width, height, null);
		if (callback != null) {
			callback.onBitmapLoaded(bmap);
		}
	}
}
