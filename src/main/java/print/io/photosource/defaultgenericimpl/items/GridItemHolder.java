/*
 * Looks up the four views of a cell once, when its holder is built, so each subclass's update only
 * sets them; showIndex shows or hides the selection overlay and the index label together.
 */
package print.io.photosource.defaultgenericimpl.items;

import android.view.View;
import android.widget.TextView;

import print.io.R;
import print.io.imageloader.MyImageView;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceAdapter;

/**
 * The views of one grid_item_photosource_dropbox cell, shared by the default item holders.
 */
abstract class GridItemHolder implements DefaultPhotoSourceAdapter.ItemViewHolder {

    protected final DefaultPhotoSourceAdapter<?> adapter;
    protected final MyImageView imageView;
    protected final TextView nameView;
    protected final View overlayView;
    protected final TextView indexView;

    GridItemHolder(View view, DefaultPhotoSourceAdapter<?> adapter) {
        this.adapter = adapter;
        imageView = (MyImageView) view.findViewById(R.id.imageview_image);
        nameView = (TextView) view.findViewById(R.id.textview_dropbox_folder_name);
        overlayView = view.findViewById(R.id.overlay_translucent);
        indexView = (TextView) view.findViewById(R.id.textview_image_index);
    }

    /**
     * Shows the selection overlay with the one-based index, or hides both.
     */
    protected void showIndex(boolean selected, int index) {
        // INVISIBLE rather than GONE, so hiding the overlay and label leaves the cell's layout
        // unchanged.
        overlayView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        indexView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        // The text is set even when hidden: a stored index of 2 shows as "3", and the default -1
        // of an unchosen photo gives "0".
        indexView.setText(String.valueOf(index + 1));
    }
}
