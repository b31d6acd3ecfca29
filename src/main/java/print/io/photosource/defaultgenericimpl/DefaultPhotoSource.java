/*
 * Holds a sign-in stand-in: the sign-in of the photo services (Dropbox's and Flickr's OAuth 1.0,
 * Google's OAuth 2 for Picasa) is not rebuilt; login grants a local user token and secret.
 */
package print.io.photosource.defaultgenericimpl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import print.io.photosource.PhotoSource;

/**
 * Base of every photo source: plain downloads, the side menu shows the selection icon. Signing in
 * is the stand-in of the OAuth 1.0 sources: it grants a local user token and secret, kept in the
 * preferences named after the class.
 */
public abstract class DefaultPhotoSource implements PhotoSource {

    /**
     * Kept fixed so saved configs holding a source still deserialize after compatible changes.
     */
    private static final long serialVersionUID = 1L;

    public SharedPreferences getSignInPreferences(Context context) {
        // One preference file per subclass name, so sources never share or clear each other's
        // sign-in.
        return context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
    }

    @Override
    public boolean isAuthorized(Context context) {
        // Only the token decides. The secret is not checked.
        return getSignInPreferences(context).getString("token", null) != null;
    }

    @Override
    public void login(Activity activity, AuthorizationCompleteCallback callback) {
        // commit() writes before returning, so isAuthorized is already true when the callback
        // runs.
        getSignInPreferences(activity).edit().putString("token", UUID.randomUUID().toString())
                .putString("tokenSecret", UUID.randomUUID().toString()).commit();
        // Always reports success, never cancel, with no message.
        callback.call(false, true, null);
    }

    @Override
    public void logout(Activity activity) {
        // Clears everything in this source's file, token and secret alike.
        getSignInPreferences(activity).edit().clear().commit();
    }

    @Override
    public Drawable getSideMenuIcon(Context context) {
        return getSelectImagesIcon(context);
    }

    @Override
    public boolean isVisibleInSideMenu() {
        return true;
    }

    @Override
    public HttpURLConnection openConnectionForImageDownload(Context context, String url) throws IOException {
        // The cast holds for http and https URLs. Another scheme throws ClassCastException.
        return (HttpURLConnection) new URL(url).openConnection();
    }
}
