/*
 * Lists Photobucket albums or photos by starting a PhotobucketApi fetch, which runs on its own
 * thread, and then blocking the calling thread in waitOnResult until the callback holding the
 * shared AsyncLoadMediaResult fills it. The static helpers let those callbacks reach the
 * navigator's activity and, after a refused token, return to the root listing on the UI thread.
 */
package unnamed;

import android.app.Activity;

import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.AsyncLoadMediaResult;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceNavigator;
import print.io.photosource.defaultgenericimpl.items.Folder;
import print.io.photosource.impl.photobucket.PhotobucketPhotoSource;

/**
 * Browses Photobucket: the albums at the root, an album's photos page by page.
 */
public class PhotobucketNavigator extends DefaultPhotoSourceNavigator<PhotobucketPhotoSource> {

    /**
     * Retry count passed to both the album and the album photo listing calls.
     */
    private static final int RETRIES = 1;

    public PhotobucketNavigator(PhotobucketPhotoSource photoSource, PhotoSourceNavigatorHolder holder) {
        super(photoSource, holder);
    }

    static Activity getActivity(PhotobucketNavigator navigator) {
        return navigator.activity;
    }

    /**
     * After a refused sign-in: back to the root listing, which signs in again first.
     */
    static void handleAuthError(final PhotobucketNavigator navigator) {
        // showRoot changes the screen, so it is posted to the UI thread; the caller may be a fetch
        // thread.
        navigator.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                navigator.showRoot();
            }
        });
    }

    @Override
    protected LoadMediaResult onLoadMedia(Folder folder, int start, int count) {
        AsyncLoadMediaResult result = new AsyncLoadMediaResult();
        if (folder == null) {
            // A null folder is the root, so the albums are listed.
            PhotobucketApi.loadAlbums(activity, new PhotobucketAlbumsCallback(this, result), RETRIES, photoSource);
        } else {
            // The page size goes in as the limit and start as the offset, in that order.
            PhotobucketApi.loadAlbumPhotos(activity, ((PhotobucketAlbum) folder).getAlbumId(), count, start,
                    new PhotobucketPhotosCallback(this, result, count), RETRIES, photoSource);
        }
        return result.waitOnResult();
    }
}
