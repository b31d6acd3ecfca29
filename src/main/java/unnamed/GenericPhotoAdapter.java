/*
 * Base adapter for grids of one GenericPhoto subtype. The constructor sets up the item list, a
 * layout inflater, the external cache directory and a per-cell width. Subclasses supply the views
 * and clearSelection, and they can use findPhoto to map an incoming photo to the instance already
 * held in the list.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import print.io.Constants;
import print.io.beans.GenericPhoto;

public abstract class GenericPhotoAdapter<F extends GenericPhoto> extends BaseAdapter {

    protected List<F> items;
    protected LayoutInflater inflater;
    protected int itemWidth;
    protected File cacheDirectory;
    private Context context;

    public GenericPhotoAdapter(Context context) {
        this.context = context;
        cacheDirectory = context.getExternalFilesDir(Constants.Directories.CACHE);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getColumnCount runs from this constructor, so an override sees subclass fields before
        // they are initialised. A 1080-pixel screen with 4 columns gives 270-pixel cells.
        itemWidth = ProductTypes.getScreenWidth(context) / getColumnCount();
        items = new ArrayList<F>();
    }

    protected int getColumnCount() {
        return 4;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Returns the stored element that equals p rather than p itself, so callers act on the list's
     * own instance. Returns null if p is null or no element matches.
     */
    public F findPhoto(F p) {
        if (p != null) {
            for (GenericPhoto photo : items) {
                if (p.equals(photo)) {
                    return (F) photo;
                }
            }
        }
        return null;
    }

    /**
     * Drops the marking of chosen photos.
     */
    public abstract void clearSelection();

    public Context getContext() {
        return context;
    }

    public List<F> getItems() {
        return items;
    }
}
