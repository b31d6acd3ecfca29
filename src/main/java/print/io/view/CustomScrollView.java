/*
 * Forwards each scroll offset change of a ScrollView to one optional listener, after the
 * framework's own handling.
 */
package print.io.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scroll view that tells a listener each time its content scrolls.
 */
public class CustomScrollView extends ScrollView {

    private ScrollViewChangedListener scrollViewChangedListener;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewChangedListener(ScrollViewChangedListener scrollViewChangedListener) {
        this.scrollViewChangedListener = scrollViewChangedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // A listener is optional; with none set, scrolling works like a plain ScrollView.
        if (scrollViewChangedListener != null) {
            scrollViewChangedListener.onScrollViewChanged(l, t, oldl, oldt);
        }
    }

    public interface ScrollViewChangedListener {
        /**
         * Gets the new left and top offsets followed by the previous ones, in pixels.
         */
        void onScrollViewChanged(int l, int t, int oldl, int oldt);
    }
}
