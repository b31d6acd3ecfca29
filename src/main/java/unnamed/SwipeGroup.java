/*
 * Keeps a set of swipe item views and moves them together. setItemsOpen opens or closes each item,
 * resetOtherItems closes all but the selected one, and the touch listener closes every item when a
 * touch goes down outside all of them.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

import print.io.view.swipe.SwipeItemView;

@SuppressLint("UseSparseArrays")
public class SwipeGroup {

    private HashSet<SwipeItemView<?, ?>> items = new HashSet<>();

    public Set<SwipeItemView<?, ?>> getItems() {
        return items;
    }

    public void removeItem(SwipeItemView<?, ?> item) {
        items.remove(item);
    }

    public void setItemsOpen(boolean open) {
        synchronized (this) {
            for (SwipeItemView<?, ?> item : items) {
                item.setOpen(open);
            }
        }
    }

    public void closeAllItems() {
        setItemsOpen(false);
    }

    public void addItem(SwipeItemView<?, ?> item) {
        items.add(item);
    }

    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    /**
     * Every item except selectedItem is closed; selectedItem keeps its state and only gets a new
     * layout pass.
     */
    public void resetOtherItems(SwipeItemView<?, ?> selectedItem) {
        synchronized (this) {
            for (SwipeItemView<?, ?> item : items) {
                if (item != selectedItem) {
                    item.close();
                } else {
                    item.requestLayout();
                }
            }
        }
    }

    /*
     * Close all the items when the touch point is outside of every item.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Only the down event is checked, using raw screen coordinates, and the first item
			// that contains the point ends the search.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				boolean touchedAnItem = false;
				float x = event.getRawX();
				float y = event.getRawY();
				
				for (SwipeItemView<?, ?> item : items) {
					if (ProductTypes.isPointInView(x, y, item)) {
						touchedAnItem = true;
						break;
					}
				}
				
				if (touchedAnItem == false) {
					closeAllItems();
				}
			}
			
			// Returns false, so the touch is never consumed and the view's own touch handling
			// still runs.
			return false;
		}
	};

}
