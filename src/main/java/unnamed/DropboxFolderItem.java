/*
 * Grid item for the back entry of a photo source listing, drawn with the Dropbox grid cell layout.
 * createView inflates the cell, and createViewHolder binds it to a holder that looks up the child
 * views once. On each update the holder shows the adapter's up drawable and hides the name,
 * overlay and index views.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import print.io.R;
import print.io.imageloader.MyImageView;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceAdapter;
import print.io.photosource.defaultgenericimpl.items.BackItem;
import print.io.photosource.defaultgenericimpl.items.Item;

public class DropboxFolderItem extends BackItem {

	@Override
	public View createView(LayoutInflater inflater, ViewGroup root) {
		return inflater.inflate(R.layout.grid_item_photosource_dropbox, root, false);
	}

	@Override
	public DefaultPhotoSourceAdapter.ItemViewHolder createViewHolder(View view, DefaultPhotoSourceAdapter<?> adapter) {
		return new DropboxFolderViewHolder(view, adapter);
	}

	class DropboxFolderViewHolder implements DefaultPhotoSourceAdapter.ItemViewHolder {
		private Drawable upDrawable;
		private MyImageView imageView;
		private TextView folderNameView;
		private View overlayView;
		private TextView indexView;

		public DropboxFolderViewHolder(View view,
				DefaultPhotoSourceAdapter<?> adapter) {
			this.upDrawable = adapter.getDrawableUp();
			imageView = (MyImageView) view.findViewById(R.id.imageview_image);
			folderNameView = (TextView) view.findViewById(R.id.textview_dropbox_folder_name);
			overlayView = view.findViewById(R.id.overlay_translucent);
			indexView = (TextView) view.findViewById(R.id.textview_image_index);
		}

		@Override
		public boolean canUpdate(Item item) {
			// Any BackItem passes, so this holder can bind every back item, not only this
			// subclass.
			return item instanceof BackItem;
		}

		@Override
		public void update(Item item) {
			// CENTER keeps the up icon at its own size. INVISIBLE rather than GONE keeps the
			// hidden views' space, so the cell matches its neighbours.
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setImageDrawable(upDrawable);
			folderNameView.setVisibility(View.INVISIBLE);
			overlayView.setVisibility(View.INVISIBLE);
			indexView.setVisibility(View.INVISIBLE);
		}
	}
}
