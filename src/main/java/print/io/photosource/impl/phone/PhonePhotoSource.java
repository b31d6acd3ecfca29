/*
 * Treats the device's own pictures as a photo source whose authorization is the image read
 * permission: READ_MEDIA_IMAGES from API 33, READ_EXTERNAL_STORAGE before. login either reports
 * success at once or asks the system and keeps the callback. The hosting screen must then pass the
 * permission answer to onRequestPermissionsResult, which completes the callback and clears it. The
 * source is left out of the side menu.
 */
package print.io.photosource.impl.phone;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;

import print.io.R;
import print.io.photosource.PhotoSourceNavigator;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSource;

import unnamed.PhoneNavigator;

/**
 * The pictures stored on the device (MediaStore); "logging in" is granting the read permission.
 */
public class PhonePhotoSource extends DefaultPhotoSource {

    private static final long serialVersionUID = 1L;

    /**
     * Request code of the permission request; the screen that asked hands the answer to
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_READ_IMAGES = 49170;

    /**
     * Transient, so a serialized copy of this source never carries a waiting callback.
     */
    private transient AuthorizationCompleteCallback pendingCallback;

    private static String getReadPermission() {
        return Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    @Override
    public int getServiceId() {
        return 1;
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.phone_gallery);
    }

    @Override
    public boolean isAuthorized(Context context) {
        // Checks the permission held by this app or its caller, so the answer follows grants and
        // revocations made later in the system settings.
        return context.checkCallingOrSelfPermission(getReadPermission()) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void login(Activity activity, AuthorizationCompleteCallback callback) {
        // Below Android 6 the permission is granted on install, so only newer systems ask.
        if (isAuthorized(activity)) {
            callback.call(false, true, null);
        } else {
            // Only one login waits at a time; a second request replaces an earlier callback, which
            // is then never called.
            pendingCallback = callback;
            activity.requestPermissions(new String[] { getReadPermission() }, REQUEST_READ_IMAGES);
        }
    }

    /**
     * Finishes a login waiting for the permission answer.
     */
    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_READ_IMAGES && pendingCallback != null) {
            // Cleared before the call, so a repeated or late answer cannot fire the same callback
            // twice.
            AuthorizationCompleteCallback callback = pendingCallback;
            pendingCallback = null;
            // An empty grantResults array, as delivered when the request is interrupted, counts as
            // refused.
            callback.call(false, grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED, null);
        }
    }

    @Override
    public Drawable getSelectImagesIcon(Context context) {
        return context.getResources().getDrawable(R.drawable.icon_photosource_phone);
    }

    @Override
    public boolean isVisibleInSideMenu() {
        return false;
    }

    @Override
    public PhotoSourceNavigator<PhonePhotoSource> createPhotoSourceNavigator(PhotoSourceNavigatorHolder holder) {
        return new PhoneNavigator(this, holder);
    }
}
