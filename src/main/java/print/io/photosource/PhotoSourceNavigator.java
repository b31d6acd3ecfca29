package print.io.photosource;

import android.view.ViewGroup;

/**
 * Browses one photo source: shows its folders and photos in a container and walks back up.
 */
public interface PhotoSourceNavigator<S extends PhotoSource> {

    /**
     * Typed by S so callers get the concrete source without a cast.
     */
    S getPhotoSource();

    /**
     * Shows the source's root listing in the given container.
     */
    void showPreview(ViewGroup container);

    /**
     * Goes up one folder; returns false when already at the root.
     */
    boolean onBackPressed();

    /**
     * Marks the shown photos again after the selection changed elsewhere.
     */
    void refreshSelection();
}
