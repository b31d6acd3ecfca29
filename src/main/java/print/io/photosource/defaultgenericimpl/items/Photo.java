/*
 * Holds a photo's image and thumbnail addresses, size and selection state, and binds them to a
 * grid cell. The holder loads the thumbnail through ImageLoader, hides the name label and shows
 * the overlay with the photo's index while it is selected. The setters only store values; a bound
 * cell shows them after update runs again.
 */
package print.io.photosource.defaultgenericimpl.items;

import android.view.View;
import android.widget.ImageView.ScaleType;

import print.io.R;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceAdapter;

import unnamed.ImageLoader;

/**
 * A photo of a listing; shown as its thumbnail, marked with its index while it is chosen.
 */
public class Photo extends Item {

    protected String imageUrl;
    protected String thumbnailUrl;
    protected int width;
    protected int height;
    protected boolean selected;
    /**
     * -1 means no place among the chosen photos; showIndex turns it into the label text "0", which
     * stays hidden while selected is false.
     */
    protected int indexOfPhoto = -1;

    public Photo() {
    }

    public Photo(String imageUrl, String thumbnailUrl) {
        this.imageUrl = imageUrl;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getIndexOfPhoto() {
        return indexOfPhoto;
    }

    public void setIndexOfPhoto(int indexOfPhoto) {
        this.indexOfPhoto = indexOfPhoto;
    }

    @Override
    public DefaultPhotoSourceAdapter.ItemViewHolder createViewHolder(View view, DefaultPhotoSourceAdapter<?> adapter) {
        return new PhotoViewHolder(view, adapter);
    }

    static class PhotoViewHolder extends GridItemHolder {

        PhotoViewHolder(View view, DefaultPhotoSourceAdapter<?> adapter) {
            super(view, adapter);
        }

        @Override
        public boolean canUpdate(Item item) {
            // Accepts any Photo, subclasses included, so one holder type can be reused for every
            // photo cell.
            return item instanceof Photo;
        }

        @Override
        public void update(Item item) {
            Photo photo = (Photo) item;
            // Loads the thumbnail, not the full image, through the adapter's photo source and
            // context, passing the placeholder drawable, two scale types and the adapter's minimum
            // bitmap dimension.
            ImageLoader.loadImage(adapter.getPhotoSource(), adapter.getContext(), photo.thumbnailUrl, imageView, ScaleType.CENTER,
                    R.drawable.placeholder_featured, ScaleType.CENTER_CROP, adapter.getMinBitmapDim(), null);
            // INVISIBLE keeps the name label's space, which Folder's holder fills with the title
            // if the cell is recycled.
            nameView.setVisibility(View.INVISIBLE);
            showIndex(photo.selected, photo.indexOfPhoto);
        }
    }
}
