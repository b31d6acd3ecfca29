package print.io.photosource.impl.picasa;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import print.io.R;
import print.io.photosource.PhotoSourceNavigator;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSource;

import unnamed.PicasaNavigator;

/**
 * Picasa albums, read from the album feeds with an OAuth 2 access token kept in the preferences.
 * Signing in is DefaultPhotoSource's stand-in, whose local token is the access token.
 */
public class PicasaPhotoSource extends DefaultPhotoSource {

    private static final long serialVersionUID = 1L;

    /**
     * Default base for the album feeds; setFeedUrl replaces it for this instance only.
     */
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

    private static SharedPreferences getPreferences(Context context) {
        // The file is named after this class and private to the app, so every instance reads and
        // writes the same token.
        return context.getSharedPreferences(PicasaPhotoSource.class.getName(), Context.MODE_PRIVATE);
    }

    /**
     * Keeps the access token, the sign-in's "token"; null clears it.
     */
    public static void saveAccessToken(Context context, String token) {
        // commit() blocks until the value is written to disk.
        getPreferences(context).edit().putString("token", token).commit();
    }

    public static String getAccessToken(Context context) {
        // Null when no token was saved or the saved one was cleared.
        return getPreferences(context).getString("token", null);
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
    public Drawable getSelectImagesIcon(Context context) {
        return context.getResources().getDrawable(R.drawable.icon_photosource_picasa);
    }

    @Override
    public PhotoSourceNavigator<PicasaPhotoSource> createPhotoSourceNavigator(PhotoSourceNavigatorHolder holder) {
        return new PicasaNavigator(this, holder);
    }
}
