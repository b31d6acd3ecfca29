/*
 * Touch listener that closes every swipe item in its SwipeGroup when a press starts outside all of
 * them. Raw screen coordinates are tested against each item, and it always returns false so the
 * touch still reaches the views under it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import print.io.view.swipe.SwipeItemView;

class SwipeCloseTouchListener implements View.OnTouchListener {

	final SwipeGroup owner;

	SwipeCloseTouchListener(SwipeGroup anOwner) {
		this.owner = anOwner;
	}

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
         // Only the initial press is checked, so moves and releases never close items.
         if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getRawX();
            float y = event.getRawY();
            boolean contained = false;
            for (SwipeItemView slideViewElement : owner.getItems()) {
                if (ProductTypes.isPointInView(x, y, slideViewElement)) {
                    contained = true;
                    break;
                }
            }
            if (!contained) {
            	owner.closeAllItems();
            }
        }
        return false;
    }
}
