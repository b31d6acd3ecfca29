/*
 * Background thread that loads one page of image media from a Photobucket album, turning each
 * entry into a Photo added to the caller's list. Paging comes from limit and offset in the query
 * string. On 400, 401 or 404 it refreshes the token and starts the same page load again with one
 * retry fewer, leaving the report to that load; otherwise it calls the listener once with the
 * success flag, the status code (0 if the request threw) and the shared photos list.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import org.apache.http.client.HttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.network.RestClient;
import print.io.photosource.defaultgenericimpl.items.Photo;
import print.io.photosource.impl.photobucket.PhotobucketPhotoSource;

class MediaLoadThread extends Thread {

	private final String baseUrl;
	private final String userId;
	private final String albumId;
	private final int limit;
	private final int offset;
	private final String token;
	/**
	 * Shared with the caller: each page's photos are appended to this list, which is also what the
	 * listener receives.
	 */
	private final ArrayList photos;
	private final int retries;
	private final Context context;
	private final PhotobucketApi.PhotosCallback listener;
	private final PhotobucketPhotoSource source;
	
	MediaLoadThread(String aBaseUrl, String aUserId, String anAlbumId , int aLimit, int aOffset, String aToken,
			ArrayList aPhotos, int aRetries, Context aContext,
			PhotobucketPhotoSource aSource, PhotobucketApi.PhotosCallback aListener) {

		baseUrl = aBaseUrl;
		userId = aUserId;
		albumId = anAlbumId;
		limit= aLimit;
		offset = aOffset;
		token = aToken;
		photos = aPhotos;
		retries = aRetries;
		context = aContext;
		source = aSource;
		listener = aListener;
	}

	@SuppressLint("DefaultLocale")
	public void run() {

		boolean success = false;
		int statusCode = 0;
		
		// Locale.US keeps %d formatting on ASCII digits; for limit 20 and offset 40 the query ends
		// "filter=image&limit=20&offset=40".
		HttpGet httpget = new HttpGet(String.format(Locale.US, "%s/v2/users/%s/albums/%s/media?filter=image&limit=%d&offset=%d", baseUrl, userId, albumId, limit, offset));
		httpget.addHeader("Authorization", "Bearer " + token);

		HttpClient client = RestClient.getThreadSafeClient();
		try {
			HttpResponse response = client.execute(httpget);

			statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				// Only non-OK bodies are consumed here, since the OK branch still reads the
				// entity.
				EntityUtils.consume(response.getEntity()); // frees the pooled connection
			}

			switch (statusCode) {
			case HttpStatus.SC_OK:
				try {
					JSONObject o = new JSONObject(EntityUtils.toString(response.getEntity()));
					// The inner try covers only the media array, so a missing or malformed array
					// still leaves success set to true, while a response that is not JSON at all
					// skips it.
					try {
						JSONArray pictureArray = o.getJSONArray("media");
						for (int i = 0; i < pictureArray.length(); ++i) {
							JSONObject pictureObj = pictureArray.getJSONObject(i);
							String thumbnail = pictureObj.optString("thumbnailUrl");
							// originalUrl is required for each entry, while a missing thumbnailUrl
							// becomes an empty string.
							String full = pictureObj.getString("originalUrl");
							photos.add(new Photo(full, thumbnail));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					success = true;
				}   catch (JSONException e) {
   					e.printStackTrace();
		   			}
				break;
			
			case HttpStatus.SC_BAD_REQUEST:
			case HttpStatus.SC_UNAUTHORIZED:
			case HttpStatus.SC_NOT_FOUND:
			
				if (retries > 0) {
					PhotobucketApi.refreshAccessToken(context, source);
					// The retry repeats the same album, limit and offset, so the caller receives
					// the same page it asked for.
					PhotobucketApi.loadAlbumPhotos(context, albumId, limit, offset, listener, retries - 1, source);
					// Returning here skips the listener call, so only the retried load reports to
					// the listener.
					return;
				}

				break;

			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (listener != null) {
			listener.onPhotosLoaded(success, statusCode, photos);
		}
	}
}
