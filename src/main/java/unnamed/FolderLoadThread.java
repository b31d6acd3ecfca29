/*
 * Background thread that fetches a Photobucket user's album list with image counts and turns each
 * non-empty album into a PhotobucketAlbum added to the caller's list. On 400, 401 or 404 it
 * refreshes the access token and starts a fresh load with one retry fewer, leaving the report to
 * that new load. In every other case it calls the listener once with the success flag, the HTTP
 * status code (0 if the request threw) and the shared folders list.
 */
package unnamed;

import android.content.Context;
import org.apache.http.client.HttpClient;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.network.RestClient;
import print.io.photosource.impl.photobucket.PhotobucketPhotoSource;

class FolderLoadThread extends Thread {
	private final String baseUrl;
	private final String userId;
	private final String token;
	/**
	 * Shared with the caller: results are appended, not replaced, and the same list object is
	 * handed to the listener.
	 */
	private final ArrayList folders;
	/**
	 * Number of token-refresh retries still allowed; 2 allows up to three requests in all.
	 */
	private final int retries;
	private final Context context;
	private final PhotobucketApi.AlbumsCallback listener;
	private final PhotobucketPhotoSource source;

	FolderLoadThread(String aBaseUrl, String aUserId, String aToken,
			ArrayList aFolders, int aRetries, Context aContext,
			PhotobucketPhotoSource aSource,	PhotobucketApi.AlbumsCallback aListener) {

		baseUrl = aBaseUrl;
		userId = aUserId;
		token = aToken;
		folders = aFolders;
		retries = aRetries;
		context = aContext;
		source = aSource;
		listener = aListener;
	}

	public void run() {

		boolean success = false;
		int statusCode = 0;
		
		// The "a=stats" query is what supplies the stats object read below for each album.
		HttpGet httpget = new HttpGet(baseUrl + "/v2/users/" + userId +"/albums"  +"?a=stats");
		httpget.addHeader("Authorization",	"Bearer " + token);

		HttpClient client = RestClient.getThreadSafeClient();
		try {
			HttpResponse response = client.execute(httpget);

			statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				// Only non-OK bodies are consumed here, because the OK branch still needs to read
				// the entity.
				EntityUtils.consume(response.getEntity()); // frees the pooled connection
			}

			switch (statusCode) {
			case HttpStatus.SC_OK:				
				try {
					JSONObject o = new JSONObject(EntityUtils.toString(response.getEntity()));
					JSONArray pictureArray = o.getJSONArray("albums");
					for (int i = 0; i < pictureArray.length(); ++i) {
						JSONObject pictureObj = pictureArray.getJSONObject(i);
						JSONObject statObj = pictureObj.getJSONObject("stats");
						int photoCount = statObj.getInt("imageCount");
						// Albums with no images are left out of the list.
						if (photoCount <=0)
							continue;
						String title = pictureObj.optString("title");
		                if (StringUtils.isEmpty(title)) {
		                    // An album without a title is shown under a fixed fallback name.
		                    title = "Your Bucket";
		                }
						String thumbnail = pictureObj.optString("thumbnailUrl");
						String id = pictureObj.getString("id");
						folders.add(new PhotobucketAlbum(id, title, thumbnail, photoCount));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Success is set after the parsing block even when a JSON error stopped it
				// partway.
				success = true;
				break;
		
			case HttpStatus.SC_BAD_REQUEST:
			case HttpStatus.SC_UNAUTHORIZED:
			case HttpStatus.SC_NOT_FOUND:
			
				if (retries > 0) {
					PhotobucketApi.refreshAccessToken(context, source);
					PhotobucketApi.loadAlbums(context, listener, retries - 1, source);
					// Returning here skips the listener call, so only the retried load reports to
					// the listener.
					return;
				}

				// With no retries left these codes fall through to report failure with the
				// received status code.
				break;

			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (listener != null) {
			listener.onAlbumsLoaded(success, statusCode, folders);
		}
	}
}
