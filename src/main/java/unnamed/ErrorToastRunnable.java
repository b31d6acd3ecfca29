package unnamed;

import android.widget.Toast;

import print.io.R;

/**
 * Shows the album loading error toast; it uses the activity, so post it to the UI thread.
 */
class ErrorToastRunnable implements Runnable {
    final DropboxNavigator navigator;

    ErrorToastRunnable(DropboxNavigator dropboxnavigator) {
        navigator = dropboxnavigator;
    }

    @Override
    public void run() {
        Toast.makeText(navigator.activity, navigator.activity.getString(R.string.photobucket_error_loading_albums), 0).show();
    }
}
