package unnamed;

import android.content.Context;

/**
 * Background job that loads a bitmap bounded by a square through the caches and passes it to the
 * listener (the same task as AsyncLoadTask).
 */
class FragmentBitmapRunnable implements Runnable {
	private final String text;
	private final int size;
	private final Context context;
	private final BitmapLoadListener loader;

	FragmentBitmapRunnable(String text, int size, Context context, BitmapLoadListener loader) {
		this.text = text;
		this.size = size;
		this.context = context;
		this.loader = loader;
	}

	@Override
	public void run() {
		// The same size is used for both width and height.
		CacheKey fragment = new CacheKey(text, size, size);
		BitmapHolder result = ImageLoader.loadBitmap(null, context, text.trim(), size, size, fragment);
		if (loader != null) {
			loader.onBitmapLoaded(result);
		}
	}
}
