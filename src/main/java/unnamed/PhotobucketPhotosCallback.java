/*
 * Receives one page of Photobucket photos and fills an AsyncLoadMediaResult with them. On failure
 * it re-authorizes, sets a server error message or shows a toast, depending on the error code.
 * ready() is called last on every branch.
 */
package unnamed;

import android.widget.Toast;

import java.util.List;

import print.io.R;
import print.io.photosource.defaultgenericimpl.AsyncLoadMediaResult;
import print.io.photosource.defaultgenericimpl.items.Photo;

class PhotobucketPhotosCallback implements PhotobucketApi.PhotosCallback {
	final PhotobucketNavigator navigator;
	private final AsyncLoadMediaResult mediaResult;
	private final int pageSize;
	
	PhotobucketPhotosCallback(PhotobucketNavigator navigator, AsyncLoadMediaResult mediaResult, int pageSize) {
		this.navigator = navigator;
		this.mediaResult = mediaResult;
		this.pageSize = pageSize;
	}
	
	@Override
	public void onPhotosLoaded(boolean success, int errorCode,
			List<Photo> photos) {
		if (success) {					
			mediaResult.setItems(photos);						
			// A full page signals that more media may follow: with pageSize 20, 20 photos sets the
			// flag and 19 clears it.
			mediaResult.setHasMoreMedia(photos.size() == pageSize);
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
				// A 200 code with success false becomes a server error message in the result
				// rather than a toast.
				case 200:
					String errorString = PhotobucketNavigator.getActivity(navigator).getString(R.string.photobucket_server_error);
					mediaResult.setMessage(errorString);
					break;
				// Unknown error, notify the user with a toast
				default:
					// Posted to the UI thread because toasts must be shown there.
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
