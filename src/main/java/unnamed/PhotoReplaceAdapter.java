/*
 * Grid adapter that shows photos in six columns and marks at most one as selected with a
 * translucent overlay. The selection is held as the photo object itself, and each change calls
 * notifyDataSetChanged so visible cells redraw their overlay. Each image is loaded from
 * cacheDirectory by the photo's unique id plus ".jpg".
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import print.io.R;
import print.io.beans.GenericPhoto;
import print.io.imageloader.MyImageView;

public class PhotoReplaceAdapter<F extends GenericPhoto> extends GenericPhotoAdapter<F> {

    private F selectedPhoto;

    public PhotoReplaceAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getColumnCount() {
        return 6;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Looks up the photo at that position, so items must be set and the index must be inside
        // the list.
        selectedPhoto = items.get(selectedPosition);
        notifyDataSetChanged();
    }

    public void setSelectedPhoto(F selectedPhoto) {
        this.selectedPhoto = selectedPhoto;
        notifyDataSetChanged();
    }

    public F getSelectedPhoto() {
        return selectedPhoto;
    }

    public void clearSelection() {
        selectedPhoto = null;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (items != null) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // items has no null check here, unlike in getCount; the list only asks for positions below
        // getCount, which is zero when items is null.
        F photo = items.get(position);
        ViewHolder viewHolder;
        if (convertView != null) {
            // Recycled cells reuse the ViewHolder stored as their tag, which skips the
            // findViewById lookups.
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.grid_item_replace_photo, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        viewHolder.bind(photo);

        return convertView;
    }

    class ViewHolder {
        private MyImageView imageView;
        private View overlayView;

        public ViewHolder(View view) {
            imageView = (MyImageView) view.findViewById(R.id.imageview_image);
            overlayView = view.findViewById(R.id.overlay_translucent);
        }

        public void bind(F photo) {
            String path = cacheDirectory.getAbsolutePath() + File.separatorChar + photo.getUniqueId() + ".jpg";
            ImageLoader.loadImage(getContext(), path, imageView, R.drawable.placeholder_three_dots, itemWidth, null);

            // Photos are compared by reference, so setSelectedPhoto must be given the same
            // instance held in items. Both branches set visibility because a recycled cell keeps
            // its previous overlay state.
            if (photo == selectedPhoto) {
                overlayView.setVisibility(View.VISIBLE);
            } else {
                overlayView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
