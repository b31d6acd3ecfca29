package unnamed;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import print.io.ActivityCustomizeProduct;
import print.io.beans.GenericPhoto;
import print.io.beans.producttemplate.Layer;
import print.io.view.CustomizeProductView;

/**
 * Touch listener of the product canvas: a photo placed in one slot is dragged onto another slot.
 * The two slots swap their photos; an empty target slot gets a copy of the dragged photo.
 */
public class DragTouchListener implements View.OnTouchListener {

	private final ActivityCustomizeProduct activity;
	private final PointF point = new PointF();
	private Layer source;

	private final CompletionCallback redraw = new CompletionCallback() {
		@Override
		public void onComplete(boolean success) {
			activity.getCustomizeView().postInvalidate();
		}
	};

	public DragTouchListener(ActivityCustomizeProduct activity) {
		this.activity = activity;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		CustomizeProductView view = activity.getCustomizeView();
		// Raw screen coordinates, passed to getLayerAt unchanged.
		point.set(event.getRawX(), event.getRawY());
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				source = view.getLayerAt(point);
				// Only a slot holding a photo can be dragged.
				if (source == null || source.getContainer() == null || source.getContainer().photoData == null) {
					source = null;
					// Returning false leaves this touch to the view's own handling.
					return false;
				}
				view.fadeIn();
				break;
			case MotionEvent.ACTION_MOVE:
				view.setHighlightedLayer(view.getLayerAt(point));
				view.invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture has no target, so no photo moves.
				Layer target = event.getAction() == MotionEvent.ACTION_UP ? view.getLayerAt(point) : null;
				if (source != null && target != null && target != source) {
					GenericPhoto dragged = source.getContainer().photoData;
					GenericPhoto replaced = target.getContainer() != null ? target.getContainer().photoData : null;
					// Each load repaints the canvas through redraw when it completes.
					target.populateLayerWithImage(activity, dragged, view.getGlobalScale(), redraw);
					// With an empty target the source keeps its photo, so both slots show it.
					if (replaced != null) {
						source.populateLayerWithImage(activity, replaced, view.getGlobalScale(), redraw);
					}
				}
				// Reset on both UP and CANCEL, so no later gesture starts with an old source.
				source = null;
				view.clearHighlight();
				view.fadeOut();
				break;
			default:
				break;
		}
		return true;
	}
}
