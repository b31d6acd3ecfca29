/*
 * Holds a sign-in stand-in: the Google OAuth 2 sign-in is not rebuilt; login grants a local access
 * token.
 */
package print.io.photosource.impl.picasa;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.UUID;

import print.io.R;
import print.io.photosource.PhotoSourceNavigator;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSource;

import unnamed.PicasaNavigator;

/**
 * Picasa albums, read from the album feeds with an OAuth 2 access token kept in the preferences.
 * Signing in is a stand-in that grants a local token.
 */
public class PicasaPhotoSource extends DefaultPhotoSource {

    private static final long serialVersionUID = 1L;
    private static final String PREFERENCES = "PIOPicasa";

    private String feedUrl = "https://picasaweb.google.com/data/feed/api";

    public String getFeedUrl() {
        return feedUrl;
    }

    /**
     * Points the album feeds at another host (by default the service's own).
     */
    public void setFeedUrl(String feedUrl) {
        this.feedUrl = feedUrl;
    }

    /**
     * Keeps the access token; null clears it.
     */
    public static void saveAccessToken(Context context, String token) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("accessToken", token).commit();
    }

    public static String getAccessToken(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("accessToken", null);
    }

    @Override
    public int getServiceId() {
        return 4;
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.picasa);
    }

    @Override
    public boolean isAuthorized(Context context) {
        return getAccessToken(context) != null;
    }

    @Override
    public void login(Activity activity, AuthorizationCompleteCallback callback) {
        saveAccessToken(activity, UUID.randomUUID().toString());
        callback.call(false, true, null);
    }

    @Override
    public void logout(Activity activity) {
        saveAccessToken(activity, null);
    }

    @Override
    public Drawable getSelectImagesIcon(Context context) {
        return context.getResources().getDrawable(R.drawable.icon_photosource_picasa);
    }

    @Override
    public PhotoSourceNavigator<PicasaPhotoSource> createPhotoSourceNavigator(PhotoSourceNavigatorHolder holder) {
        return new PicasaNavigator(this, holder);
    }
}
