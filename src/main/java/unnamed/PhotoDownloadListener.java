package unnamed;

import android.app.Activity;

import print.io.R;
import print.io.beans.GenericPhoto;

/**
 * Photo download callback of the editors. Progress and a slow connection are shown on the screen's
 * progress dialog; the screen handles each finished photo itself.
 */
public abstract class PhotoDownloadListener implements PhotoDownloadQueue.Callback {

	private final Activity activity;
	private final ProgressIndicator source;

	public PhotoDownloadListener(Activity activity, ProgressIndicator source) {
		this.activity = activity;
		this.source = source;
	}

	@Override
	public void onPhotoProgress(GenericPhoto photo, int percent) {
		// Each progress event replaces the message, so the dialog shows only the most recent
		// photo's percentage.
		showMessage(activity.getString(R.string.downloading_photo_progress, percent));
	}

	@Override
	public void onSpeedChanged(boolean lowSpeed) {
		// When the speed recovers, the slow-connection message gives way to the default text.
		showMessage(lowSpeed ? activity.getString(R.string.slow_connection) : null);
	}

	@Override
	public void onAllFinished() {
		showMessage(null);
	}

	@Override
	public void onCanceled() {
	}

	/**
	 * Sets the progress dialog's second line; null restores its default text.
	 */
	private void showMessage(final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ProgressDialog loader = source.getLoader();
				// The dialog may already be gone when the posted update runs; in that case the
				// update is dropped.
				if (loader == null) {
					return;
				}
				if (message == null) {
					loader.showDefaultMessage();
				} else {
					loader.setMessage(message);
				}
			}
		});
	}
}
