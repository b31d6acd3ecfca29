package print.io.photosource.defaultgenericimpl.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import print.io.R;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceAdapter;

/**
 * One cell of a photo source listing: a folder, an album, the "up" cell or a photo; by default a
 * grid_item_photosource_dropbox cell.
 */
public abstract class Item {

    /**
     * A subclass that overrides this must keep the ids its holder looks up.
     */
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.grid_item_photosource_dropbox, parent, false);
    }

    /**
     * Builds the holder that binds a view made by createView.
     */
    public abstract DefaultPhotoSourceAdapter.ItemViewHolder createViewHolder(View view, DefaultPhotoSourceAdapter<?> adapter);
}
