/*
 * Feeds a grid of photos to a product customisation screen and lets the user drag a photo onto a
 * layer of the CustomizeProductView. Each cell's PhotoHolder gives its image a touch listener; a
 * mostly vertical drag spawns a translucent copy in the root layout that follows the finger while
 * the layer under it is highlighted, and release over a layer fills it with the photo. An optional
 * add-more cell sits at position 0 and shifts every photo index by one.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import print.io.ActivityCustomizeProduct;
import print.io.R;
import print.io.beans.GenericPhoto;
import print.io.beans.producttemplate.Layer;
import print.io.imageloader.MyImageView;
import print.io.view.CustomizeProductView;

public class SelectedPhotosAdapter<F extends GenericPhoto> extends GenericPhotoAdapter<F> {

   /**
    * Photos drawn with overlay and check; a HashSet, so membership follows F's equals and hashCode
    * and duplicates are ignored.
    */
   private Set<F> selectedPhotos;
   private boolean showAddButton;
   float screenDensity;

   CustomizeProductView v;
   ViewGroup root;
   /**
    * Status bar and navigation bar heights, read once in the constructor and used to turn raw
    * screen coordinates into root layout margins.
    */
   int topInset;
   int navigationBarHeight;

   /**
    * Runs when a dropped photo finishes filling its layer; postInvalidate may be called from any
    * thread, so the redraw is queued whatever thread completes the work.
    */
   CompletionCallback invalidateListener = new CompletionCallback() {

      @Override
      public void onComplete(boolean success) {
         v.postInvalidate();
      }
   };

   @SuppressLint("ClickableViewAccessibility")
   private OnTouchListener getTouchListener(final PhotoHolder holder) {
      return new OnTouchListener() {
         // Each holder gets its own listener, so this drag state belongs to one cell; the drag
         // copy is 2 * halfSize * density pixels square, e.g. 200 at density 2.
         int halfSize = 50;
         MyImageView dragView = null;
         RelativeLayout.LayoutParams dragParams = new RelativeLayout.LayoutParams((int) (2 * halfSize * screenDensity), (int) (2 * halfSize * screenDensity));
         PointF down = new PointF();
         PointF cur = new PointF();
         PointF screenCur = new PointF();
         boolean dragging = false;

         @SuppressLint("NewApi")
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            cur.x = event.getX();
            cur.y = event.getY();
            screenCur.x = event.getRawX();
            screenCur.y = event.getRawY();

            switch (event.getAction()) {
               case MotionEvent.ACTION_DOWN:
                  SelectedPhotosAdapter.this.v.fadeIn();
                  down.set(cur);
                  break;
               case MotionEvent.ACTION_MOVE:
                  if (!dragging) {
                     // mostly horizontal movement: let the parent scroll instead of dragging
                     if (Math.abs(cur.x - down.x) > 3 * Math.abs(cur.y - down.y)) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        // Returning false leaves the event unconsumed and dragging stays false, so
                        // the test repeats on the next move; dx 30 and dy 5 give 30 > 15, so the
                        // parent scrolls.
                        return false;
                     }

                     // The first qualifying move starts the drag: the parent may no longer
                     // intercept, and a 40% opaque copy of the cell's drawable and cache key is
                     // added to the root.
                     dragging = true;
                     v.getParent().requestDisallowInterceptTouchEvent(true);
                     dragView = new MyImageView(v.getContext());
                     dragView.setAlpha(0.4f);
                     dragView.setImageDrawable(((MyImageView) v).getDrawable());
                     dragView.setCacheKey(((MyImageView) v).getCacheKey());
                     dragView.setAdjustViewBounds(true);
                     dragView.setScaleType(ScaleType.CENTER_CROP);

                     dragParams.leftMargin = (int) screenCur.x - halfSize;
                     dragParams.topMargin = (int) screenCur.y - halfSize;
                     dragParams.rightMargin = -2 * halfSize;
                     dragParams.bottomMargin = -2 * halfSize - navigationBarHeight;

                     root.addView(dragView, dragParams);
                  }

                  if (dragView != null) {
                     // Keeps the finger at the same offset inside the copy as inside the
                     // thumbnail, minus topInset; raw (300, 500), down (20, 30) and topInset 50
                     // give left 230 and top 370.
                     dragParams.leftMargin = (int) (screenCur.x - down.x) - halfSize;
                     dragParams.topMargin = (int) (screenCur.y - down.y - topInset) - halfSize;
                     dragView.setLayoutParams(dragParams);
                  }

                  SelectedPhotosAdapter.this.v.setHighlightedLayer(SelectedPhotosAdapter.this.v.getLayerAt(screenCur));
                  SelectedPhotosAdapter.this.v.invalidate();
                  break;
               case MotionEvent.ACTION_UP:
               case MotionEvent.ACTION_CANCEL:
                  SelectedPhotosAdapter.this.v.fadeOut();
                  if (dragging) {
                     if (dragView != null) {
                        // A drop over no layer just discards the copy; otherwise the layer is
                        // filled with the photo bound to this holder, at the view's global scale.
                        Layer l = SelectedPhotosAdapter.this.v.getLayerAt(screenCur);
                        if (l != null) {
                              l.populateLayerWithImage(getContext(), holder.photo, SelectedPhotosAdapter.this.v.getGlobalScale(), invalidateListener);
                        }
                        root.removeView(dragView);
                        dragView.setAlpha(1f);
                     }
                     dragging = false;
                  }
                  // Runs on every up or cancel, dragged or not, so a highlight set during the
                  // gesture is cleared when it ends.
                  SelectedPhotosAdapter.this.v.clearHighlight();
            }
            return true;
         }
      };
   }

   public SelectedPhotosAdapter(ActivityCustomizeProduct context, CustomizeProductView v,  boolean showAddButton) {
      super(context);
      screenDensity = getContext().getResources().getDisplayMetrics().density;
      topInset = ProductTypes.getStatusBarHeight(getContext());
      navigationBarHeight = ProductTypes.getNavigationBarHeight(getContext());
      this.v = v;
      root = v.getRootLayout();
      this.showAddButton = showAddButton;
      selectedPhotos = new HashSet<F>();
   }

   @Override
   protected int getColumnCount() {
      return 6;
   }

   public void addSelectedPhoto(F photo) {
      selectedPhotos.add(photo);
   }

   @Override
   public void clearSelection() {
      selectedPhotos.clear();
   }

   @Override
   public int getCount() {
      if (items != null) {
         // The add-more cell adds one slot: 5 photos with the button give 6, and no items with the
         // button still give 1.
         return items.size() + (showAddButton ? 1 : 0);
      } else {
         return (showAddButton ? 1 : 0);
      }
   }

   @Override
   public Object getItem(int position) {
      if (items != null) {
         // With the add-more cell at position 0, position 3 maps to items index 2.
         return items.get(position - (showAddButton ? 1 : 0));
      } else {
         return null;
      }
   }

   @Override
   public int getItemViewType(int position) {
      // Type 1 only at position 0 with the add-more cell; every returned type must be below
      // getViewTypeCount for view recycling.
      return (showAddButton && position == 0 ? 1 : 0);
   }

   @SuppressLint("ClickableViewAccessibility")
   @Override
   public View getView(int position, View v, ViewGroup container) {
      switch (getItemViewType(position)) {
         case 0:
            F photo = (F) getItem(position);

            PhotoHolder holder;
            if (v != null) {
               // Recycled cells keep their PhotoHolder in the tag, so only new cells are inflated
               // and given a touch listener.
               holder = (PhotoHolder) v.getTag();
            } else {
               v = inflater.inflate(R.layout.item_selected_photo, container, false);
               holder = new PhotoHolder(v);
               v.setTag(holder);
            }
            holder.bind(photo);
            break;
         case 1:
            if (v != null) {
               MyImageView myImageView = (MyImageView) v.getTag();
            } else {
               v = inflater.inflate(R.layout.item_add_more_photos, container, false);
               MyImageView myImageView = (MyImageView) v.findViewById(R.id.image);
               // Attached only on inflation, so recycled add-more cells keep it; the context must
               // be an ActivityCustomizeProduct for the cast.
               myImageView.setOnClickListener(new OnClickListener() {

                  @Override
                  public void onClick(View v) {
                     ((ActivityCustomizeProduct) getContext()).onClickAddMorePhotos(v);
                  }
               });

               v.setTag(myImageView);
            }
            break;

      }

      return v;
   }

   @Override
   public int getViewTypeCount() {
      return showAddButton ? 2 : 1;
   }

   class PhotoHolder {
      public MyImageView image;
      public ProgressBar progress;
      public View overlay;
      public ImageView check;

      F photo;

      public PhotoHolder(View v) {
         image = (MyImageView) v.findViewById(R.id.image);
         progress = (ProgressBar) v.findViewById(R.id.progress);
         progress.setProgress(0);
         overlay = v.findViewById(R.id.overlay_translucent);
         check = (ImageView) v.findViewById(R.id.imageview_check);
         // Attached once per holder; the listener reads holder.photo at drop time, so it follows
         // whichever photo bind set last.
         image.setOnTouchListener(getTouchListener(this));

      }

      public void bind(F photo) {
         this.photo = photo;

         String url = cacheDirectory.getAbsolutePath() + File.separatorChar + photo.getUniqueId() + ".jpg";
         ImageLoader.loadImage(getContext(), url, image, R.drawable.placeholder_three_dots, itemWidth, null);

         if (selectedPhotos.contains(photo)) {
            overlay.setVisibility(View.VISIBLE);
            check.setVisibility(View.VISIBLE);
         } else {
            // INVISIBLE rather than GONE keeps the overlay and check in the layout, so selected
            // and unselected cells lay out alike.
            overlay.setVisibility(View.INVISIBLE);
            check.setVisibility(View.INVISIBLE);
         }
      }
   }
}
