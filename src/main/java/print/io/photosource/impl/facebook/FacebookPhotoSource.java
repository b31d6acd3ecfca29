/*
 * Holds a sign-in stand-in: the Facebook login is not rebuilt; login grants a local access token.
 */
package print.io.photosource.impl.facebook;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;

import java.util.UUID;

import print.io.R;
import print.io.photosource.PhotoSourceNavigator;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSource;

import unnamed.FacebookNavigator;

/**
 * Facebook albums and photos, read through the Graph API. Signing in is a stand-in: it grants a
 * local access token (the Facebook login itself is not rebuilt).
 */
public class FacebookPhotoSource extends DefaultPhotoSource {

    private static final long serialVersionUID = 1L;

    /**
     * Kept per instance; it reaches the Graph client only when a navigator is created.
     */
    private String graphUrl = "https://graph.facebook.com";

    /**
     * Points the Graph requests at another host (by default the service's own).
     */
    public void setGraphUrl(String graphUrl) {
        this.graphUrl = graphUrl;
    }

    @Override
    public int getServiceId() {
        return 2;
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.facebook);
    }

    @Override
    public boolean isAuthorized(Context context) {
        // Authorized while the SDK holds any current access token, whatever set it.
        return AccessToken.getCurrentAccessToken() != null;
    }

    @Override
    public void login(Activity activity, AuthorizationCompleteCallback callback) {
        // A random token is set and success is reported at once.
        AccessToken.setCurrentAccessToken(new AccessToken(UUID.randomUUID().toString()));
        callback.call(false, true, null);
    }

    @Override
    public void logout(Activity activity) {
        // Clearing the current token makes isAuthorized false everywhere the SDK is asked.
        AccessToken.setCurrentAccessToken(null);
    }

    @Override
    public Drawable getSelectImagesIcon(Context context) {
        return context.getResources().getDrawable(R.drawable.icon_photosource_facebook);
    }

    @Override
    public PhotoSourceNavigator<FacebookPhotoSource> createPhotoSourceNavigator(PhotoSourceNavigatorHolder holder) {
        // Sets the host on the Graph client as a whole before the navigator makes its requests.
        GraphRequest.setGraphUrl(graphUrl);
        return new FacebookNavigator(this, holder);
    }
}
