package print.io.photosource.defaultgenericimpl.items;

import android.view.View;
import android.widget.ImageView.ScaleType;

import print.io.R;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceAdapter;

/**
 * The "up" cell leading back to the parent folder.
 */
public class BackItem extends Item {

    @Override
    public DefaultPhotoSourceAdapter.ItemViewHolder createViewHolder(View view, DefaultPhotoSourceAdapter<?> adapter) {
        return new BackViewHolder(view, adapter);
    }

    static class BackViewHolder extends GridItemHolder {

        BackViewHolder(View view, DefaultPhotoSourceAdapter<?> adapter) {
            super(view, adapter);
        }

        @Override
        public boolean canUpdate(Item item) {
            return item instanceof BackItem;
        }

        @Override
        public void update(Item item) {
            imageView.setScaleType(ScaleType.CENTER);
            imageView.setImageDrawable(adapter.getDrawableUp());
            nameView.setVisibility(View.INVISIBLE);
            showIndex(false, 0);
        }
    }
}
