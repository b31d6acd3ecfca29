/*
 * Turns a Photobucket photo-page reply into an AsyncLoadMediaResult and always calls ready() at
 * the end, so the waiting loader resumes. A reply counts as having more media when it holds
 * exactly pageSize photos: with a pageSize of 20, 20 photos means more and 13 means no more.
 */
package unnamed;

import android.widget.Toast;

import java.util.List;

import print.io.R;
import print.io.photosource.defaultgenericimpl.AsyncLoadMediaResult;
import print.io.photosource.defaultgenericimpl.items.Photo;

class PhotobucketMediaResultCallback implements PhotobucketApi.PhotosCallback {
    private final AsyncLoadMediaResult mediaResult;
    private final int pageSize;
    final PhotobucketNavigator navigator;

    PhotobucketMediaResultCallback(PhotobucketNavigator navigator, AsyncLoadMediaResult mediaResult, int pageSize) {
        this.navigator = navigator;
        this.mediaResult = mediaResult;
        this.pageSize = pageSize;
    }

    @Override
    public void onPhotosLoaded(boolean success, int errorCode, List<Photo> photos) {
        if (success) {
            mediaResult.setItems(photos);
            boolean hasMore;
            if (photos.size() == pageSize) {
                hasMore = true;
            } else {
                hasMore = false;
            }
            mediaResult.setHasMoreMedia(hasMore);
        } else {
            // Errors set no items. Code 200 gives a server-error message, and 401 or -1 starts
            // authorization and the navigator's auth-error handling. Any other code posts a toast
            // to the UI thread.
            switch (errorCode) {
                default:
                    navigator.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(navigator.getActivity(), navigator.getActivity().getString(R.string.photobucket_error_loading_albums), Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;

                case 200: 
                    mediaResult.setMessage(navigator.getActivity().getString(R.string.photobucket_server_error));
                    break;

                case 401: 
                case -1: 
                    PhotobucketApi.authorize(navigator.getActivity());
                    PhotobucketNavigator.handleAuthError(navigator);
                    break;
            }
        }
        mediaResult.ready();
    }
}
