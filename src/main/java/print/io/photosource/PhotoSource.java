package print.io.photosource;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;

/**
 * A place photos are chosen from (the phone, the host's photos, an online service). Sources are
 * kept in the config and saved with it, so they hold plain fields only.
 */
public interface PhotoSource extends Serializable {

    /**
     * Told when a login ends.
     */
    interface AuthorizationCompleteCallback {
        /**
         * cancelled and success are separate flags. message may be null.
         */
        void call(boolean cancelled, boolean success, String message);
    }

    /**
     * A fixed id telling the source apart; it is saved with each chosen photo.
     */
    int getServiceId();

    String getName(Context context);

    boolean isAuthorized(Context context);

    void login(Activity activity, AuthorizationCompleteCallback callback);

    void logout(Activity activity);

    Drawable getSelectImagesIcon(Context context);

    Drawable getSideMenuIcon(Context context);

    boolean isVisibleInSideMenu();

    /**
     * The holder gives the navigator its activity and the shared selection.
     */
    PhotoSourceNavigator<? extends PhotoSource> createPhotoSourceNavigator(PhotoSourceNavigatorHolder holder);

    /**
     * Opens a connection for downloading one of the source's images.
     */
    HttpURLConnection openConnectionForImageDownload(Context context, String url) throws IOException;
}
