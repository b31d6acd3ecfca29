/*
 * Turns a ValueLoadedCallback into an AsyncLoadMediaResult. When loading succeeded with the third
 * flag set, the shared item list goes to the result; otherwise the localized "please try again"
 * message is set. ready() is called last on every path, so the waiting result is always released.
 */
package unnamed;

import java.util.List;

import print.io.R;
import print.io.photosource.defaultgenericimpl.AsyncLoadMediaResult;

class AlbumPhotosCallback extends ValueLoadedCallback<String> {
	final FacebookNavigator navigator;
	
	private final AsyncLoadMediaResult result;
	private final List items;

	AlbumPhotosCallback(FacebookNavigator navigator, AsyncLoadMediaResult result, List items) {
		this.navigator = navigator;
		this.result = result;
		this.items = items;
	}

	@Override
	public void onValueLoaded(boolean success, boolean cached, boolean defaultCheck,
			int reasonCode, String message) {
		
		if (!success || !defaultCheck) {
			result.setMessage(navigator.getActivity().getString(R.string.please_try_again));
		} else {
			if (defaultCheck) {
				result.setItems(items);
			} else {
				result.setMessage(reasonCode != -1 && StringUtils.isNotEmpty(message) ? message : null);
			}
		}
		result.ready();
	}
}
