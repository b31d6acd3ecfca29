/*
 * Maps swipes on the product view to photobook paging: a left swipe goes to the next page and a
 * right swipe to the previous one, both through the activity.
 */
package unnamed;

import print.io.ActivityCustomizePhotobook;
import print.io.view.CustomizeProductView;

public class PhotobookSwipeListener implements CustomizeProductView.SwipeListener {

	private ActivityCustomizePhotobook activity;

	public PhotobookSwipeListener(ActivityCustomizePhotobook activity) {
		this.activity = activity;
	}

	@Override
	public void onSwipeLeft() {
		activity.goToNextPage();
	}

	@Override
	public void onSwipeRight() {
		activity.goToPreviousPage();
	}
}
