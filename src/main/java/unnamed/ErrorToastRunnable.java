/*
 * Shows the Photobucket album-loading error as a short toast (0 is the short duration) on the
 * navigator's activity.
 */
package unnamed;

import android.widget.Toast;

import print.io.R;

class ErrorToastRunnable implements Runnable {
    final PhotobucketNavigator navigator;

    ErrorToastRunnable(PhotobucketNavigator navigator) {
        this.navigator = navigator;
    }

    @Override
    public void run() {
        Toast.makeText(navigator.getActivity(), navigator.getActivity().getString(R.string.photobucket_error_loading_albums), 0).show();
    }
}
