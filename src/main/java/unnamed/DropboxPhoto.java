/*
 * Represents one Dropbox image in the photo-source grid, keeping its full-size URL, its thumbnail
 * URL and a caption name. The grid calls createView to inflate the Dropbox item layout and
 * createViewHolder to wrap it in a PhotoViewHolder. That holder then binds any DropboxPhoto: it
 * loads the thumbnail, sets the caption, and shows or hides a selection overlay with a one-based
 * position number.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import print.io.R;
import print.io.imageloader.MyImageView;
import print.io.photosource.PhotoSource;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceAdapter;
import print.io.photosource.defaultgenericimpl.items.Item;
import print.io.photosource.defaultgenericimpl.items.Photo;

public class DropboxPhoto extends Photo {

    /**
     * DropboxListingCallback fills this with the file name taken from the path, and the holder
     * shows it as the caption.
     */
    private String folderName;

    public DropboxPhoto(String imageUrl, String thumbnailUrl, String folderName) {
        this.imageUrl = imageUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.grid_item_photosource_dropbox, parent, false);
    }

    @Override
    public DefaultPhotoSourceAdapter.ItemViewHolder createViewHolder(View view, DefaultPhotoSourceAdapter<?> adapter) {
        return new PhotoViewHolder(view, adapter);
    }

    /**
     * Caches the child views and the adapter's photo source, context and minimum bitmap size once
     * per cell, so update only binds data.
     */
    class PhotoViewHolder implements DefaultPhotoSourceAdapter.ItemViewHolder {

        private MyImageView thumbnailView;
        private TextView folderNameView;
        private TextView indexView;
        private View overlayView;
        
        private PhotoSource photoSource;
        private Context context;
        private int minBitmapDim;

        public PhotoViewHolder(View view, DefaultPhotoSourceAdapter<?> adapter) {
            photoSource = adapter.getPhotoSource();
            context = adapter.getContext();
            minBitmapDim = adapter.getMinBitmapDim();
            
            thumbnailView = (MyImageView) view.findViewById(R.id.imageview_image);
            folderNameView = (TextView) view.findViewById(R.id.textview_dropbox_folder_name);
            overlayView = view.findViewById(R.id.overlay_translucent);
            indexView = (TextView) view.findViewById(R.id.textview_image_index);
        }

        @Override
        public boolean canUpdate(Item item) {
            // Reports that this holder can rebind only DropboxPhoto items, since update casts to
            // that type.
            return item instanceof DropboxPhoto;
        }

        @Override
        public void update(Item item) {
            final DropboxPhoto photo = (DropboxPhoto) item;

            // Loads the thumbnail URL rather than the full image, showing the featured placeholder
            // until it arrives and using the adapter's minimum bitmap size.
            ImageLoader.loadImage(photoSource, context, photo.thumbnailUrl, thumbnailView, null, R.drawable.placeholder_featured, null, minBitmapDim, null);

            folderNameView.setText(photo.folderName);

            if (photo.isSelected()) {
                overlayView.setVisibility(View.VISIBLE);
                indexView.setVisibility(View.VISIBLE);
                // The selection index is zero-based, so the first selected photo shows "1".
                indexView.setText(String.valueOf(photo.getIndexOfPhoto() + 1));
            } else {
                // INVISIBLE keeps the overlay and index in the layout, so the cell size does not
                // change when selection toggles.
                overlayView.setVisibility(View.INVISIBLE);
                indexView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
