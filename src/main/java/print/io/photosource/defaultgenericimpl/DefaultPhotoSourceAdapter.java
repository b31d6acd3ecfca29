/*
 * Feeds a grid with the items of one listing, which the navigator fills and clears directly
 * through getItems before calling notifyDataSetChanged. Each item builds its own cell and view
 * holder, and the holders read the source, context, cell size and shared icons back from this
 * adapter.
 */
package print.io.photosource.defaultgenericimpl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import print.io.R;
import print.io.photosource.PhotoSource;
import print.io.photosource.defaultgenericimpl.items.Item;

import unnamed.ProductTypes;

/**
 * Grid adapter of a photo source listing; each item makes its own cell view and holder.
 */
public class DefaultPhotoSourceAdapter<S extends PhotoSource> extends BaseAdapter {

    /**
     * Binds one item to a cell made by that item.
     */
    public interface ItemViewHolder {
        boolean canUpdate(Item item);

        void update(Item item);
    }

    private final S photoSource;
    private final Context context;
    private final LayoutInflater inflater;
    private final int minBitmapDim;
    private final List<Item> items = new ArrayList<Item>();
    private Drawable drawableUp;
    private Drawable folderDrawable;

    public DefaultPhotoSourceAdapter(S photoSource, Context context, int columns) {
        this.photoSource = photoSource;
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Integer size of one grid column, e.g. a screen width of 1080 over 3 columns gives 360;
        // album holders pass it on when loading covers.
        minBitmapDim = ProductTypes.getScreenWidth(context) / columns;
    }

    public S getPhotoSource() {
        return photoSource;
    }

    public Context getContext() {
        return context;
    }

    public int getMinBitmapDim() {
        return minBitmapDim;
    }

    public Drawable getDrawableUp() {
        // The icon is loaded on first use and then kept, so every up cell shares one drawable; the
        // folder icon below works the same way.
        if (drawableUp == null) {
            drawableUp = context.getResources().getDrawable(R.drawable.icon_photosource_up);
        }
        return drawableUp;
    }

    public Drawable getFolderDrawable() {
        if (folderDrawable == null) {
            folderDrawable = context.getResources().getDrawable(R.drawable.icon_photosource_folder);
        }
        return folderDrawable;
    }

    public List<Item> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Item getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item item = items.get(position);
        View view = convertView;
        ItemViewHolder holder = view == null ? null : (ItemViewHolder) view.getTag();
        // A recycled cell is reused only when its holder accepts the item's kind; otherwise, e.g.
        // a folder cell arriving for a photo, a new cell and holder are made and tied together
        // through the view tag.
        if (holder == null || !holder.canUpdate(item)) {
            view = item.createView(inflater, parent);
            holder = item.createViewHolder(view, this);
            view.setTag(holder);
        }
        holder.update(item);
        return view;
    }
}
