/*
 * Completion callback that requests a redraw of the product view through postInvalidate, which may
 * be called off the UI thread, whether or not the work succeeded.
 */
package unnamed;

import print.io.view.CustomizeProductView;

class PhotobookRedrawCallback implements CompletionCallback {
	final PhotobookSwipeListener swipeListener;
	private final CustomizeProductView view;

	PhotobookRedrawCallback(PhotobookSwipeListener swipeListener, CustomizeProductView view) {
		this.swipeListener = swipeListener;
		this.view = view;
	}

	@Override
	public void onComplete(boolean successful) {
		view.postInvalidate();
	}
}
