/*
 * Folder-list callback that always hands the shared item list to the AsyncLoadMediaResult and
 * marks it ready. It ignores the error flag and message, so a failed load still delivers whatever
 * items were collected.
 */
package unnamed;

import java.util.List;

import print.io.photosource.defaultgenericimpl.AsyncLoadMediaResult;

class ItemsReadyCallback implements FolderListCallback {
	final FacebookNavigator navigator;
	
	private final AsyncLoadMediaResult result;
	private final List items;
	
	ItemsReadyCallback(FacebookNavigator navigator, AsyncLoadMediaResult result, List items) {
		this.navigator = navigator;
		this.result = result;
		this.items = items;
	}

	@Override
	public void onFolderListResult(boolean errorOccurred, String message) {
		result.setItems(items);
		result.ready();
	}
}
