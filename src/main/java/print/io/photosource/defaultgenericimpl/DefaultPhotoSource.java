package print.io.photosource.defaultgenericimpl;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import print.io.photosource.PhotoSource;

/**
 * Base of every photo source: no sign-in needed, no side-menu icon, plain downloads.
 */
public abstract class DefaultPhotoSource implements PhotoSource {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean isAuthorized(Context context) {
        return true;
    }

    @Override
    public void login(Activity activity, AuthorizationCompleteCallback callback) {
        callback.call(false, true, null);
    }

    @Override
    public void logout(Activity activity) {
    }

    @Override
    public Drawable getSideMenuIcon(Context context) {
        return null;
    }

    @Override
    public boolean isVisibleInSideMenu() {
        return true;
    }

    @Override
    public HttpURLConnection openConnectionForImageDownload(Context context, String url) throws IOException {
        return (HttpURLConnection) new URL(url).openConnection();
    }
}
