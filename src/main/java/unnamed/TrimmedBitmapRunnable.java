package unnamed;

import android.content.Context;

/**
 * Background job that trims the URL, loads a bitmap of the given size without the caches and
 * passes it to the listener if one was given (the same task as SyncLoadTask).
 */
class TrimmedBitmapRunnable implements Runnable {
	private final Context context;
	private final String text;
	private final int width;
	private final int height;
	private final int size;
	private final BitmapLoadListener loader;

	TrimmedBitmapRunnable(Context context, String text, int width, int height, int size, BitmapLoadListener loader) {
		this.context = context;
		this.text = text;
		this.width = width;
		this.height = height;
		this.size = size;
		this.loader = loader;
	}

	@Override
	public void run() {
		// The size field is stored but not passed here; only width and height shape the result.
		BitmapHolder result = ImageLoader.loadBitmap(null, context, text.trim(), width, height, null);
		if (loader != null) {
			loader.onBitmapLoaded(result);
		}
	}
}
