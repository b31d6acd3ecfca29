package unnamed;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import print.io.photosource.defaultgenericimpl.items.Photo;
import print.io.photosource.impl.photobucket.PhotobucketPhotoSource;

/**
 * The Photobucket REST calls: albums and album photos, each on its own thread, retried with a
 * fresh access token when the token is refused.
 */
public class PhotobucketApi {

    /**
     * The callbacks treat resultCode 401 and -1 as a refused sign-in and 200 with failure as a
     * server error.
     */
    public interface AlbumsCallback {
        void onAlbumsLoaded(boolean success, int resultCode, List<PhotobucketAlbum> albums);
    }

    public interface PhotosCallback {
        void onPhotosLoaded(boolean success, int resultCode, List<Photo> photos);
    }

    /**
     * Drops the refused sign-in, so the next listing asks the user to sign in again.
     */
    static void authorize(Activity activity) {
        PhotobucketPhotoSource.clearTokens(activity);
    }

    /**
     * Trades the refresh token for a new access token; blocks.
     */
    static void refreshAccessToken(Context context, PhotobucketPhotoSource source) {
        source.refreshAccessToken(context);
    }

    /**
     * The user id and access token are read once, here, when the thread is created. The call
     * returns at once and the outcome arrives only through the callback.
     */
    static void loadAlbums(Context context, AlbumsCallback callback, int retries, PhotobucketPhotoSource source) {
        new AlbumsFetchThread(source.getApiBaseUrl(), PhotobucketPhotoSource.getUserId(context), PhotobucketPhotoSource.getAccessToken(context),
                new ArrayList<PhotobucketAlbum>(), retries, context, source, callback).start();
    }

    /**
     * limit and offset page through the album; the navigator passes its count and start.
     */
    static void loadAlbumPhotos(Context context, String albumId, int limit, int offset, PhotosCallback callback, int retries,
            PhotobucketPhotoSource source) {
        new PhotosFetchThread(source.getApiBaseUrl(), PhotobucketPhotoSource.getUserId(context), albumId, limit, offset,
                PhotobucketPhotoSource.getAccessToken(context), new ArrayList<Photo>(), retries, context, source, callback).start();
    }
}
