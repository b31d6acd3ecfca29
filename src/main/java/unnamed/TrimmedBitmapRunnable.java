package unnamed;

import android.content.Context;

/**
 * Background job that trims the text, builds a helper of the given size and passes it, with its
 * bitmap, to the loader if one was given.
 */
class TrimmedBitmapRunnable implements Runnable {
	private final Context context;
	private final String text;
	private final int width;
	private final int height;
	private final int size;
	private final ProgressDialog loader;

	TrimmedBitmapRunnable(Context context, String text, int width, int height, int size, ProgressDialog loader) {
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
		DialogHelper result = TryAgainDialog.loadDialogHelper(context, text.trim(), width, height);
		if (loader != null) {
			loader.onBitmapLoaded(result, TryAgainDialog.toBitmap(result));
		}
	}
}
