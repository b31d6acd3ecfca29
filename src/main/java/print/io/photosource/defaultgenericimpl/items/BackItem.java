/*
 * Binds the back cell's view, inflated with Item's default layout, to a BackItemViewHolder from
 * ShoppingCartHelper, which also gets the adapter.
 */
package print.io.photosource.defaultgenericimpl.items;

import android.view.View;

import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceAdapter;

import unnamed.ShoppingCartHelper;

/**
 * The "up" cell leading back to the parent folder.
 */
public class BackItem extends Item {

    @Override
    public DefaultPhotoSourceAdapter.ItemViewHolder createViewHolder(View view, DefaultPhotoSourceAdapter<?> adapter) {
        return new ShoppingCartHelper.BackItemViewHolder(view, adapter);
    }
}
