/*
 * Wraps a Dropbox directory as a grid item for the shared photo-source adapter. The adapter asks
 * the item for a layout through createView, then for a FolderViewHolder that binds it. The path
 * field holds the metadata URL that FolderListResultHandler builds, so later code can list the
 * folder's contents. MediaResultListener only declares the callback shape for photo-list results.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import java.util.List;

import print.io.R;
import print.io.imageloader.MyImageView;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceAdapter;
import print.io.photosource.defaultgenericimpl.items.Folder;
import print.io.photosource.defaultgenericimpl.items.Item;
import print.io.photosource.defaultgenericimpl.items.Photo;

public class DropboxFolder extends Folder {
	private String path;

	/**
	 * The id argument is stored as path; callers pass the full metadata URL here, not a bare
	 * folder name.
	 */
	public DropboxFolder(String title, String id) {
		this.title = title;
		this.path = id;
	}
	
	public String getPath() {
		return path;
	}
 
    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.grid_item_photosource_dropbox, parent, false);
    }

    @Override
    public DefaultPhotoSourceAdapter.ItemViewHolder createViewHolder(View view, DefaultPhotoSourceAdapter<?> adapter) {
        return new FolderViewHolder(view, adapter);
    }
 
    /**
     * Binds any DropboxFolder to the inflated grid cell; it looks up its views once in the
     * constructor and reuses them for every update.
     */
    class FolderViewHolder implements DefaultPhotoSourceAdapter.ItemViewHolder {
        private MyImageView imageView;
        private Drawable folderDrawable;
        private TextView folderNameView;
        private View overlayView;
		private TextView indexView;

        public FolderViewHolder(View v, DefaultPhotoSourceAdapter<?> adapter) {
            this.folderDrawable = adapter.getFolderDrawable();
            this.imageView = (MyImageView) v.findViewById(R.id.imageview_image);
            this.folderNameView = (TextView) v.findViewById(R.id.textview_dropbox_folder_name);
            this.overlayView = v.findViewById(R.id.overlay_translucent);
            this.indexView = (TextView) v.findViewById(R.id.textview_image_index);
        }

        @Override
        public boolean canUpdate(Item item) {
            return item instanceof DropboxFolder;
        }

        @Override
        public void update(Item item) {
            // The cast is safe only because canUpdate is checked first; every folder gets the same
            // adapter-supplied icon, with only the title changing.
            DropboxFolder folder = (DropboxFolder) item;
            imageView.setScaleType(ScaleType.CENTER);
            imageView.setImageDrawable(folderDrawable);
            folderNameView.setText(folder.title);
            // Overlay and index views belong to the shared cell layout and are hidden for folders,
            // so a recycled cell never keeps a photo's selection state.
            overlayView.setVisibility(View.INVISIBLE);
            indexView.setVisibility(View.INVISIBLE);
        }
    }
    
    public interface MediaResultListener {
        void onMediaResult(boolean success, int statusCode, List<Photo> list);
    }
}
