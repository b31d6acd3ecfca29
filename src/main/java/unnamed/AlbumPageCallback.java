/*
 * Handles one Graph API album-list response. On an error it reports the error code and message to
 * the ValueLoadedCallback. Otherwise it appends each album with a non-zero photo count to the
 * shared list, then builds one batch with one request per album in that list. Each request fetches
 * the "picture" field of the album's cover and stores it in the album through
 * FacebookAlbum.ThumbnailCallback. The batch runs with executeAndWait; its batch callback reports
 * code 200, and an empty batch is never started and reports 404 instead.
 */
package unnamed;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class AlbumPageCallback implements GraphRequest.Callback {
	final FacebookNavigator navigator;
	private final ValueLoadedCallback callback;
	private final List albums;
	
	AlbumPageCallback(FacebookNavigator navigator, ValueLoadedCallback callback, List albums) {
		this.navigator = navigator;
		this.callback = callback;
		this.albums = albums;
	}

	@Override
	public void onCompleted(GraphResponse response) {
		if (response != null) {
			FacebookRequestError error = response.getError();
			if (error != null) {
				if (callback != null) {
					// The user-facing message is preferred; the raw error message is used only
					// when the user message is empty.
					callback.onValueLoaded(true, false, false, error.getErrorCode(),
							StringUtils.isNotEmpty(error.getErrorUserMessage()) ?
							error.getErrorUserMessage() : error.getErrorMessage());
				}
				return;
			}
			
			JSONObject json = response.getJSONObject();
			if (json != null && json.has("data")) {
				JSONArray array = json.optJSONArray("data");
				for (int i=0; i < array.length(); ++i) {
					JSONObject obj = array.optJSONObject(i);
					
					if (obj != null) {
						int count = obj.optInt("count");
						// Albums whose count is missing or zero are skipped, so they never reach
						// the list or the thumbnail batch.
						if (count != 0) {
							FacebookAlbum album = new FacebookAlbum(obj.optString("id"),
									obj.optString("cover_photo"), obj.optString("name"),
									count);
							albums.add(album);
						}
					}
				}
				
				GraphRequestBatch batch = new GraphRequestBatch();
				if (callback != null) {
					batch.addCallback(new GraphRequestBatch.Callback() {
						@Override
						public void onBatchCompleted(GraphRequestBatch batch) {
							callback.onValueLoaded(true, false, true, 200, null);
						}
					});
				}
				
				Bundle bundle = new Bundle();
				bundle.putString("fields", "picture");
				// Iterates the whole shared list, so albums already in it before this response
				// also get a thumbnail request.
				for (Object val : albums) {
					final FacebookAlbum album = (FacebookAlbum)val;
					GraphRequest request = GraphRequest.newGraphPathRequest(
							AccessToken.getCurrentAccessToken(),
							album.getCoverUrl(), new FacebookAlbum.ThumbnailCallback(album));
					request.setParameters(bundle);
					batch.add(request);
				}
				
				// Don't start an empty batch
				if (!batch.isEmpty()) {
					batch.executeAndWait();
				} else {
					callback.onValueLoaded(true, false, true, 404, null);
				}
				
			} else {// No album data in the response
				callback.onValueLoaded(true, false, false, -1, null);
			}
			
		} else {
			callback.onValueLoaded(false, false, false, -1, null);
		}
	}
}
