package unnamed;

import android.view.View;

/**
 * Told when a photo view of a stickerbook page is double-tapped; the view is handed over.
 */
public interface PhotoDoubleTapListener {
    /**
     * Called with the exact view that received the double tap.
     */
    void onDoubleTap(View photoView);
}
