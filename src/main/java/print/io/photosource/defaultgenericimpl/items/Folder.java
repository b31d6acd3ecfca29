/*
 * Pairs a folder's title with a grid holder that shows the adapter's shared folder icon, centred
 * and unscaled, with the title under it and no selection index.
 */
package print.io.photosource.defaultgenericimpl.items;

import android.view.View;
import android.widget.ImageView.ScaleType;

import print.io.R;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceAdapter;

/**
 * A folder of a photo source; shown as the folder icon with its title.
 */
public class Folder extends Item {

    protected String title;

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public DefaultPhotoSourceAdapter.ItemViewHolder createViewHolder(View view, DefaultPhotoSourceAdapter<?> adapter) {
        return new FolderViewHolder(view, adapter);
    }

    static class FolderViewHolder extends GridItemHolder {

        FolderViewHolder(View view, DefaultPhotoSourceAdapter<?> adapter) {
            super(view, adapter);
        }

        @Override
        public boolean canUpdate(Item item) {
            // Rejects Album items even when they also pass the Folder test, so a folder holder is
            // never reused to show an album.
            return item instanceof Folder && !(item instanceof Album);
        }

        @Override
        public void update(Item item) {
            imageView.setScaleType(ScaleType.CENTER);
            imageView.setImageDrawable(adapter.getFolderDrawable());
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(((Folder) item).title);
            // Hides any overlay and index left from a selected photo this recycled cell showed
            // before; the label text becomes "1" but stays hidden.
            showIndex(false, 0);
        }
    }
}
