/*
 * Collects photos from a paged Graph API response. Each page's "data" entries are parsed through
 * the navigator and appended to the shared list. The request for the next page is then started
 * from the UI thread with this same callback, so every page fills the same list.
 */
package unnamed;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import print.io.photosource.defaultgenericimpl.items.Photo;

class PhotoPageCallback implements GraphRequest.Callback {
	final FacebookNavigator navigator;
	private final List photos;
	private final FolderListCallback callback;
	GraphRequest.Callback self;
	
	PhotoPageCallback(FacebookNavigator navigator, List photos, FolderListCallback callback) {
		this.navigator = navigator;
		this.photos = photos;
		this.callback = callback;
		// Inside the anonymous Runnable below, this would mean the Runnable, so self is kept to
		// reattach this callback to the next page's request.
		self = this;
	}
	
	@Override
	public void onCompleted(GraphResponse response) {
		if (response != null) {
			JSONObject json = response.getJSONObject();
			if (json != null && json.has("data")) {
				JSONArray array = json.optJSONArray("data");
				for (int i=0; i < array.length(); ++i) {
					JSONObject photoJson = array.optJSONObject(i);
					
					// Entries for which parsePhoto returns null are dropped; a null JSON entry is
					// passed to parsePhoto as is.
					Photo photo = navigator.parsePhoto(photoJson);
					if (photo != null) {
						photos.add(photo);
					}//else ignore
				}
			}
			
			// Pages are fetched one after another into the same list; the callback fires only
			// after the last page, or after a page that came back with an error.
			final GraphRequest nextRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
			if (nextRequest == null) {
				// Success is judged only by this page's error; photos from earlier pages stay in
				// the list either way.
				callback.onFolderListResult(response.getError() == null, null);
			} else {
				navigator.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						nextRequest.setCallback(self);
						nextRequest.executeAsync();
					}
				});
			}
			
		} else {
			callback.onFolderListResult(false, null);
		}
	}
}
