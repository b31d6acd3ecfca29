/*
 * Holds a sign-in stand-in: the Photobucket OAuth 2 sign-in is not rebuilt; login grants a local
 * user id, access token and refresh token.
 */
package print.io.photosource.impl.photobucket;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import java.util.UUID;

import print.io.R;
import print.io.photosource.PhotoSourceNavigator;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSource;

import unnamed.PhotobucketNavigator;

/**
 * Photobucket albums, read from its REST API with an OAuth 2 bearer token. Signing in is a
 * stand-in: it grants a local user id, access token and refresh token, kept in the preferences.
 */
public class PhotobucketPhotoSource extends DefaultPhotoSource {

    private static final long serialVersionUID = 1L;
    /**
     * The user id and all the tokens share this one preference file, so clearTokens removes the
     * user id too.
     */
    private static final String PREFERENCES = "PIOPhotobucket";

    /**
     * Kept per instance; the static token helpers do not depend on it.
     */
    private String apiBaseUrl = "https://api.photobucket.com";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getAccessToken(Context context) {
        return getPreferences(context).getString("accessToken", null);
    }

    public static String getUserId(Context context) {
        return getPreferences(context).getString("userId", null);
    }

    public static void clearTokens(Context context) {
        // commit writes at once, so the tokens are gone when this returns.
        getPreferences(context).edit().clear().commit();
    }

    public String getApiBaseUrl() {
        return apiBaseUrl;
    }

    /**
     * Points the API calls at another host (by default the service's own).
     */
    public void setApiBaseUrl(String apiBaseUrl) {
        this.apiBaseUrl = apiBaseUrl;
    }

    /**
     * A new access token for the kept refresh token; without one nothing changes.
     */
    public void refreshAccessToken(Context context) {
        // Only the presence of a refresh token is checked; its value is not used.
        if (getPreferences(context).getString("refreshToken", null) != null) {
            getPreferences(context).edit().putString("accessToken", UUID.randomUUID().toString()).commit();
        }
    }

    @Override
    public int getServiceId() {
        return 5;
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.photobucket);
    }

    @Override
    public boolean isAuthorized(Context context) {
        // Only the access token counts; a user id or refresh token alone does not authorize.
        return getAccessToken(context) != null;
    }

    @Override
    public void login(Activity activity, AuthorizationCompleteCallback callback) {
        // All three values go in one commit, so no reader sees only some of them.
        getPreferences(activity).edit().putString("userId", UUID.randomUUID().toString())
                .putString("accessToken", UUID.randomUUID().toString())
                .putString("refreshToken", UUID.randomUUID().toString()).commit();
        // Success is reported right after the write.
        callback.call(false, true, null);
    }

    @Override
    public void logout(Activity activity) {
        clearTokens(activity);
    }

    @Override
    public Drawable getSelectImagesIcon(Context context) {
        return context.getResources().getDrawable(R.drawable.icon_photosource_photobucket);
    }

    @Override
    public PhotoSourceNavigator<PhotobucketPhotoSource> createPhotoSourceNavigator(PhotoSourceNavigatorHolder holder) {
        return new PhotobucketNavigator(this, holder);
    }
}
