package print.io.photosource.impl.dropbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.methods.HttpGet;

import print.io.R;
import print.io.photosource.PhotoSourceNavigator;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSource;

import unnamed.DropboxNavigator;
import unnamed.OAuthSigner;

/**
 * Dropbox folders, listed and downloaded with OAuth 1.0 signed requests made with the host's
 * consumer key and secret. Signing in is a stand-in: it grants a local user token and secret,
 * kept in the preferences.
 */
public class DropboxPhotoSource extends DefaultPhotoSource {

    private static final long serialVersionUID = 1L;

    /**
     * Both stay null when the no-argument constructor is used.
     */
    private String consumerKey;
    private String consumerSecret;
    /**
     * Shared by every instance; Dropbox.loadFolder reads apiUrl directly.
     */
    static String apiUrl = "https://api.dropbox.com";
    static String contentUrl = "https://api-content.dropbox.com";

    public DropboxPhotoSource() {
    }

    public DropboxPhotoSource(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    /**
     * Points the listings (apiUrl) and the file downloads (contentUrl) of every Dropbox source at
     * other hosts (by default the service's own).
     */
    public void setUrls(String apiUrl, String contentUrl) {
        DropboxPhotoSource.apiUrl = apiUrl;
        DropboxPhotoSource.contentUrl = contentUrl;
    }

    @Override
    public int getServiceId() {
        return 3;
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.dropbox);
    }

    @Override
    public Drawable getSelectImagesIcon(Context context) {
        return context.getResources().getDrawable(R.drawable.icon_photosource_dropbox);
    }

    @Override
    public PhotoSourceNavigator<DropboxPhotoSource> createPhotoSourceNavigator(PhotoSourceNavigatorHolder holder) {
        return new DropboxNavigator(this, holder);
    }

    /**
     * Dropbox files are only served to signed requests, so the connection carries the OAuth
     * header.
     */
    @Override
    public HttpURLConnection openConnectionForImageDownload(Context context, String url) throws IOException {
        // This HttpGet is never sent. It is only signed to obtain the Authorization header, and
        // the download goes through HttpURLConnection.
        HttpGet request = new HttpGet(url);
        SharedPreferences preferences = getSignInPreferences(context);
        // Null user token and secret are passed on when the preferences hold none.
        new OAuthSigner(consumerKey, consumerSecret, preferences.getString("token", null), preferences.getString("tokenSecret", null))
                .signRequest(request, null);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Relies on the signer having set an Authorization header; without one getFirstHeader
        // returns null.
        connection.setRequestProperty("Authorization", request.getFirstHeader("Authorization").getValue());
        // The caller does the connecting and reading.
        return connection;
    }
}
