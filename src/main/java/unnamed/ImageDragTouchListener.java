/*
 * Implements the drag gesture on a selected-photo thumbnail, working with the adapter's customize
 * view v, its root overlay layout and its inset values. A down event fades the view in and records
 * the start point. The first move either hands a mostly horizontal gesture to the parent or starts
 * a drag that adds a translucent copy to the root layout. Later moves reposition the copy and
 * highlight the layer under the finger. Up or cancel fills that layer with the holder's photo,
 * removes the copy and clears the highlight.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import print.io.beans.producttemplate.Layer;
import print.io.imageloader.MyImageView;

/**
 * Lets a selected photo be dragged out of the strip and dropped onto a layer of the customize view,
 * showing a translucent copy while dragging.
 */
class ImageDragTouchListener implements View.OnTouchListener {

    final SelectedPhotosAdapter<?> adapter;
    private final SelectedPhotosAdapter<?>.PhotoHolder holder;
    int touchRadius;
    MyImageView dragImage;
    RelativeLayout.LayoutParams dragParams;
    PointF localPoint;
    PointF downPoint;
    PointF rawPoint;
    boolean dragStarted;

    ImageDragTouchListener(SelectedPhotosAdapter<?> adapter, SelectedPhotosAdapter<?>.PhotoHolder holder) {
        this.adapter = adapter;
        this.holder = holder;

        // The drag copy is a square twice this radius, scaled by screen density, so at density 2
        // it is 200 pixels on each side.
        touchRadius = (int) (50f);
        dragImage = null;
        dragParams = new RelativeLayout.LayoutParams(
                (int) (2 * touchRadius * adapter.screenDensity),
                (int) (2 * touchRadius * adapter.screenDensity));

        downPoint = new PointF();
        localPoint = new PointF();
        rawPoint = new PointF();

        dragStarted = false;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Local coordinates drive the direction test against the down point. Raw screen
        // coordinates position the copy and locate the layer under the finger.
        localPoint.x = event.getX();
        localPoint.y = event.getY();
        rawPoint.x = event.getRawX();
        rawPoint.y = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                adapter.v.fadeIn();
                downPoint.set(localPoint);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                adapter.v.fadeOut();
                // Only a drag that has started fills a layer. A plain tap just fades out and
                // clears the highlight.
                if (dragStarted) {
                    if (dragImage != null) {
                        // fill in underlying layer with photo
                        Layer layer = adapter.v.getLayerAt(rawPoint);
                        if (layer != null) {
                            // The lookup uses the raw point where the finger lifted. If no layer
                            // lies there, the copy is still removed and nothing is filled.
                            layer.populateLayerWithImage(adapter.getContext(), holder.photo, adapter.v.getGlobalScale(), adapter.invalidateListener);
                        }
                        adapter.root.removeView(dragImage);
                        dragImage.setAlpha(1.0F);
                    }
                    dragStarted = false;
                }
                adapter.v.clearHighlight();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!dragStarted) {
                    // A move counts as horizontal when the x distance is more than three times the
                    // y distance. For example, dx 31 with dy 10 goes to the parent, while dx 30
                    // with dy 10 starts a drag.
                    if (Math.abs(localPoint.x - downPoint.x) > 3 * Math.abs(localPoint.y - downPoint.y)) {
                        // we are dragging horizontally - give another handler chance
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        return false;
                    } else {
                        dragStarted = true;
                        // Blocks parent interception for the rest of the gesture, so the parent
                        // cannot take over the drag.
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        // attach the dragged image to the overlay layout
                        dragImage = new MyImageView(view.getContext());
                        dragImage.setAlpha(0.4F);
                        // Reuses the thumbnail's drawable and cache key, so the copy shows without
                        // another load.
                        dragImage.setImageDrawable(((MyImageView) view).getDrawable());
                        dragImage.setCacheKey(((MyImageView) view).getCacheKey());
                        dragImage.setAdjustViewBounds(true);
                        dragImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // The first placement centres the copy on the raw touch point.
                        dragParams.leftMargin = (int) rawPoint.x - touchRadius;
                        dragParams.topMargin = (int) rawPoint.y - touchRadius;
                        dragParams.rightMargin = -2 * touchRadius;
                        dragParams.bottomMargin = -2 * touchRadius - adapter.navigationBarHeight;
                        adapter.root.addView(dragImage, dragParams);
                    }
                }

                if (dragImage != null) {
                    // Later positions subtract the grab point inside the thumbnail, and vertically
                    // also the top inset. With raw x 500, down x 40 and radius 50, the left margin
                    // is 410.
                    dragParams.leftMargin = (int) (rawPoint.x - downPoint.x) - touchRadius;
                    dragParams.topMargin = (int) (rawPoint.y - downPoint.y - this.adapter.topInset) - touchRadius;
                    dragImage.setLayoutParams(dragParams);
                }

                // special highlighting for underlying layer
                adapter.v.setHighlightedLayer(adapter.v.getLayerAt(rawPoint));
                adapter.v.invalidate();
                break;
            }
        }
        // All paths except the horizontal hand-off consume the event, including actions not listed
        // above.
        return true;
    }
}
