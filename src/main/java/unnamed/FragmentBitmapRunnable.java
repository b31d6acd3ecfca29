package unnamed;

import android.content.Context;

/**
 * Background job that builds a square helper through a ChoiceDialogFragment and passes the result
 * to the loader.
 */
class FragmentBitmapRunnable implements Runnable {
	private final String text;
	private final int size;
	private final Context context;
	private final ProgressDialog loader;

	FragmentBitmapRunnable(String text, int size, Context context, ProgressDialog loader) {
		this.text = text;
		this.size = size;
		this.context = context;
		this.loader = loader;
	}

	@Override
	public void run() {
		// The same size is used for both width and height.
		@SuppressWarnings("rawtypes")
		ChoiceDialogFragment fragment = new ChoiceDialogFragment(text, size, size);
		DialogHelper result = TryAgainDialog.loadDialogHelperWithFragment(null, context, text.trim(), size, size, fragment);
		if (loader != null) {
			loader.onBitmapLoaded(result, TryAgainDialog.toBitmap(result));
		}
	}
}
