/*
 * Receives a Photobucket album list result and fills an AsyncLoadMediaResult. On success it sets
 * the albums; otherwise the error code selects re-authorization, a server error message or a
 * toast. mediaResult.ready() is called after every branch.
 */
package unnamed;

import android.widget.Toast;

import java.util.List;

import print.io.R;
import print.io.photosource.defaultgenericimpl.AsyncLoadMediaResult;

class PhotobucketAlbumsCallback implements PhotobucketApi.AlbumsCallback {
	final PhotobucketNavigator navigator;
	private final AsyncLoadMediaResult mediaResult;
	
	PhotobucketAlbumsCallback(PhotobucketNavigator navigator, AsyncLoadMediaResult mediaResult) {
		this.navigator = navigator;
		this.mediaResult = mediaResult;
	}
	
	@Override
	public void onAlbumsLoaded(boolean success, int errorCode,
			List<PhotobucketAlbum> albums) {
		if (success) {
			// Raw cast because the result expects a list of generic media items, not PhotobucketAlbum.
			mediaResult.setItems((List) albums);
		} else {
			switch (errorCode) {
				// If authorization error (statuses 401 & -1) re-authorize app
				case 401:
				case -1:
					// Authorization is restarted and the navigator is notified, without setting
					// items or a message on the result.
					PhotobucketApi.authorize(PhotobucketNavigator.getActivity(navigator));
					PhotobucketNavigator.handleAuthError(navigator);
					break;
				// A 200 code with success false becomes a server error message in the result, not
				// a toast.
				case 200:
					String errorString = PhotobucketNavigator.getActivity(navigator).getString(R.string.photobucket_server_error);
					mediaResult.setMessage(errorString);
					break;
				// Unknown error, notify the user with a toast
				default:
					// Toasts must be shown on the UI thread, so this one is posted there.
					PhotobucketNavigator.getActivity(navigator).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(PhotobucketNavigator.getActivity(navigator), PhotobucketNavigator.getActivity(navigator).getString(R.string.photobucket_error_loading_albums), 
									Toast.LENGTH_SHORT).show();
						}
					});
					break;
			}
		}
		mediaResult.ready();
	}
	
}
