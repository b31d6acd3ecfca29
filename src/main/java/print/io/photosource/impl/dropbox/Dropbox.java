package print.io.photosource.impl.dropbox;

import android.content.Context;
import android.content.SharedPreferences;

import unnamed.FolderListCallback;
import unnamed.HttpRequester;
import unnamed.ResponseCallback;

/**
 * The Dropbox listing call: one signed GET of a folder's metadata.
 */
public class Dropbox {

    /**
     * Appended to the API host for the root listing.
     */
    private static final String ROOT_METADATA_PATH = "/1/metadata/dropbox/";

    /**
     * Lists a folder (url null = the root); the callback gets the answer on the UI thread.
     */
    public static void loadFolder(Context context, String url, final FolderListCallback callback, String consumerKey, String consumerSecret) {
        // User token and secret come from preferences named after DropboxPhotoSource; missing ones
        // are passed on as null.
        SharedPreferences preferences = context.getSharedPreferences(DropboxPhotoSource.class.getName(), Context.MODE_PRIVATE);
        new HttpRequester(consumerKey, consumerSecret, preferences.getString("token", null),
                preferences.getString("tokenSecret", null)).execute(HttpRequester.HttpMethod.GET,
                        url != null ? url : DropboxPhotoSource.apiUrl + ROOT_METADATA_PATH, null, new ResponseCallback() {
                    @Override
                    public void onResponse(boolean success, String response) {
                        callback.onFolderListResult(success, response);
                    }
                });
    }
}
