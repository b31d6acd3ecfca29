/*
 * Shows an album as a grid cell: a cover loaded from its thumbnail URL or the shared folder icon,
 * with its title and photo count under it. Its holder is made by createViewHolder and reused by
 * the adapter for any Album item.
 */
package print.io.photosource.defaultgenericimpl.items;

import android.view.View;
import android.widget.ImageView.ScaleType;

import print.io.R;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceAdapter;

import unnamed.ImageLoader;

/**
 * A folder with a cover thumbnail and a photo count.
 */
public class Album extends Folder {

    protected String thumbnailUrl;
    /**
     * Zero leaves the count out of the label; incPhotosCount raises it one at a time.
     */
    protected int photosCount;

    public Album() {
    }

    public Album(String thumbnailUrl, String title) {
        this(thumbnailUrl, title, 0);
    }

    public Album(String thumbnailUrl, String title, int photosCount) {
        this.thumbnailUrl = thumbnailUrl;
        this.title = title;
        this.photosCount = photosCount;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public int getPhotosCount() {
        return photosCount;
    }

    public void setPhotosCount(int photosCount) {
        this.photosCount = photosCount;
    }

    public void incPhotosCount() {
        photosCount++;
    }

    @Override
    public DefaultPhotoSourceAdapter.ItemViewHolder createViewHolder(View view, DefaultPhotoSourceAdapter<?> adapter) {
        return new AlbumViewHolder(view, adapter);
    }

    static class AlbumViewHolder extends GridItemHolder {

        AlbumViewHolder(View view, DefaultPhotoSourceAdapter<?> adapter) {
            super(view, adapter);
        }

        @Override
        public boolean canUpdate(Item item) {
            // Accepting any Album, subclasses included, lets an album cell be reused for another
            // album without rebuilding it.
            return item instanceof Album;
        }

        @Override
        public void update(Item item) {
            Album album = (Album) item;
            if (album.thumbnailUrl == null) {
                // An album without a cover (such as a photo stream) shows the folder icon.
                imageView.setScaleType(ScaleType.CENTER);
                imageView.setImageDrawable(adapter.getFolderDrawable());
            } else {
                // Loads the cover from its URL through ImageLoader, passing the adapter's photo
                // source, context and per-column size.
                ImageLoader.loadImage(adapter.getPhotoSource(), adapter.getContext(), album.thumbnailUrl, imageView, ScaleType.CENTER,
                        R.drawable.placeholder_featured, ScaleType.CENTER_CROP, adapter.getMinBitmapDim(), null);
            }
            nameView.setVisibility(View.VISIBLE);
            // With 12 photos an album titled Trip reads "Trip (12)"; with 0 it reads just "Trip".
            nameView.setText(album.photosCount > 0 ? album.title + " (" + album.photosCount + ")" : album.title);
            showIndex(false, 0);
        }
    }
}
