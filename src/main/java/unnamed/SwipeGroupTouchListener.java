/*
 * Closes every open item in the owning swipe group when a touch starts outside all of them. Only
 * ACTION_DOWN is checked, and the touch is never consumed.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import print.io.view.swipe.SwipeItemView;

class SwipeGroupTouchListener implements View.OnTouchListener {

    final SwipeGroup owner;

    SwipeGroupTouchListener(SwipeGroup owner) {
        this.owner = owner;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            boolean hit = false;
            // Raw coordinates are screen-relative, not relative to v.
            float screenX = event.getRawX();
            float screenY = event.getRawY();
            List<SwipeItemView> swipeItems = new ArrayList<SwipeItemView>(owner.getItems());
            for(SwipeItemView swipeItemView : swipeItems) {
                if(ProductTypes.isPointInView(screenX, screenY, swipeItemView)) {
                    hit = true;
                    break;
                }
            }
            if(!hit)
                owner.closeAllItems();
        }
        // Returning false leaves the event unconsumed, so v still handles the touch itself.
        return false;
    }

}
