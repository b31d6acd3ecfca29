package print.io.photosource;

import android.app.Activity;

import print.io.beans.GenericPhoto;

/**
 * The screen hosting the navigators; it keeps the chosen photos and their limit.
 */
public interface PhotoSourceNavigatorHolder {

    /**
     * Needed because PhotoSource.login and logout take an Activity.
     */
    Activity getActivity();

    /**
     * Chooses the photo, or unchooses it when it is already chosen; refused at the limit.
     */
    void onPhotoClicked(GenericPhoto photo);

    /**
     * Returns the photo's position among the chosen ones, or -1 when it is not chosen.
     */
    int getSelectedIndex(GenericPhoto photo);
}
