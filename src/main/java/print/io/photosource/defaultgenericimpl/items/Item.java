package print.io.photosource.defaultgenericimpl.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceAdapter;

/**
 * One cell of a photo source listing: a folder, an album, the "up" cell or a photo.
 */
public abstract class Item {

    public abstract View createView(LayoutInflater inflater, ViewGroup parent);

    public abstract DefaultPhotoSourceAdapter.ItemViewHolder createViewHolder(View view, DefaultPhotoSourceAdapter<?> adapter);
}
