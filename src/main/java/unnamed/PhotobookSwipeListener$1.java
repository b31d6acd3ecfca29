package unnamed;

import print.io.view.CustomizeProductView;

class PhotobookSwipeListener$1 implements CompletionCallback {
	final PhotobookSwipeListener swipeListener;
	private final CustomizeProductView view;

	PhotobookSwipeListener$1(PhotobookSwipeListener swipeListener, CustomizeProductView view) {
		this.swipeListener = swipeListener;
		this.view = view;
	}

	@Override
	public void onComplete(boolean successful) {
		view.postInvalidate();
	}
}
