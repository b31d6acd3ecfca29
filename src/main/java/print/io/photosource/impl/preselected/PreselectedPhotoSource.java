/*
 * Photo source for images chosen before the flow starts. It always reports itself as authorized,
 * so its login and logout do nothing. It stays out of the side menu and has no side-menu icon.
 * Browsing is handed to a PreselectedPhotoNavigator bound to this instance and the caller's
 * holder.
 */
package print.io.photosource.impl.preselected;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import print.io.R;
import print.io.photosource.PhotoSource;
import print.io.photosource.PhotoSourceNavigator;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSource;

import unnamed.PreselectedPhotoNavigator;

/**
 * Class that represents photos preselected before call.
 */
public class PreselectedPhotoSource extends DefaultPhotoSource {

    private static final long serialVersionUID = 6887379567798048840L;

    @Override
    public int getServiceId() {
        // A constant, so every instance reports the same service ID.
        return 160;
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.preselected);
    }

    @Override
    public boolean isAuthorized(Context context) {
        // Always true, which is why login and logout are left empty.
        return true;
    }

    @Override
    public void login(Activity activity, PhotoSource.AuthorizationCompleteCallback listener) {
    }

    @Override
    public void logout(Activity activity) {
    }

    @Override
    public Drawable getSelectImagesIcon(Context context) {
        return context.getResources().getDrawable(R.drawable.icon_preselected_60);
    }

    @Override
    public Drawable getSideMenuIcon(Context context) {
        return null;
    }

    @Override
    public boolean isVisibleInSideMenu() {
        return false;
    }

    @Override
    public PhotoSourceNavigator<PreselectedPhotoSource> createPhotoSourceNavigator(PhotoSourceNavigatorHolder navigatorHolder) {
        // Each call builds a new navigator around this source and the given holder.
        return new PreselectedPhotoNavigator(this, navigatorHolder);
    }
}
