package print.io.photosource.impl.flickr;

import android.content.Context;
import android.graphics.drawable.Drawable;

import print.io.R;
import print.io.photosource.PhotoSourceNavigator;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSource;

import unnamed.FlickrNavigator;
import unnamed.HttpRequester;

/**
 * Flickr photosets and photo stream, read through the REST API with OAuth 1.0 signed requests
 * made with the host's consumer key and secret. Signing in is a stand-in: it grants a local user
 * token and secret, kept in the preferences.
 */
public class FlickrPhotoSource extends DefaultPhotoSource {

    private static final long serialVersionUID = 1L;

    private String consumerKey;
    private String consumerSecret;
    /**
     * Kept per instance, unlike the Dropbox hosts, which are shared.
     */
    private String apiUrl = "https://api.flickr.com/services/rest";

    public FlickrPhotoSource() {
    }

    public FlickrPhotoSource(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    /**
     * Points the REST calls at another host (by default the service's own).
     */
    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    /**
     * A requester signing with the consumer's and the user's keys.
     */
    public HttpRequester createRequester(Context context) {
        // The preferences are read on every call, so a sign-in or sign-out since the last
        // requester is picked up. A missing token or secret goes in as null.
        return new HttpRequester(consumerKey, consumerSecret, getSignInPreferences(context).getString("token", null),
                getSignInPreferences(context).getString("tokenSecret", null));
    }

    @Override
    public int getServiceId() {
        return 6;
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.flickr);
    }

    @Override
    public Drawable getSelectImagesIcon(Context context) {
        return context.getResources().getDrawable(R.drawable.icon_photosource_flickr);
    }

    @Override
    public PhotoSourceNavigator<FlickrPhotoSource> createPhotoSourceNavigator(PhotoSourceNavigatorHolder holder) {
        return new FlickrNavigator(this, holder);
    }
}
