/*
 * Fetches a user's album list from the Photobucket API on a background thread and reports it
 * through a callback. run sends an authorized GET. On 200 it appends each album with a positive
 * image count to the list given to the constructor, then passes that same list object to the
 * callback. On 400, 401 or 404 with retries left, it refreshes the token and starts a new album
 * load instead of calling back. Other statuses and I/O errors report failure along with the status
 * seen.
 */
package unnamed;

import android.content.Context;
import org.apache.http.client.HttpClient;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.network.RestClient;
import print.io.photosource.impl.photobucket.PhotobucketPhotoSource;

class AlbumsFetchThread extends Thread {

    private final String baseUrl;
    private final String userId;
    private final String token;
    /**
     * Caller-supplied list; parsed albums are appended to whatever it already holds.
     */
    private final ArrayList albums;
    private final int retries;
    private final Context context;
    private final PhotobucketPhotoSource source;
    private final PhotobucketApi.AlbumsCallback callback;

    AlbumsFetchThread(String photobucketApiBaseUrl, String userId, String token, ArrayList tempAlbums, int retries, Context context, PhotobucketPhotoSource source, PhotobucketApi.AlbumsCallback callback) {
        this.baseUrl = photobucketApiBaseUrl;
        this.userId = userId;
        this.token = token;
        this.albums = tempAlbums;
        this.retries = retries;
        this.context = context;
        this.source = source;
        this.callback = callback;
    }

    @Override
    public void run() {
        int statusCode = 0;
        boolean success;
        // a=stats asks for per-album stats, and the loop below reads stats.imageCount from every
        // entry.
        String url = baseUrl + "/v2/users/" + userId + "/albums?a=stats";
        HttpGet httpGet = new HttpGet(url);
        httpGet.addHeader("Authorization", "Bearer " + token);
        HttpClient httpClient = RestClient.getThreadSafeClient();
        try {
            HttpResponse response = httpClient.execute(httpGet);
            statusCode = response.getStatusLine().getStatusCode();
            success = false;
            switch(statusCode) {
                case 400:
                case 404:
                case 401:
                    EntityUtils.consume(response.getEntity()); // frees the pooled connection
                    if (retries > 0) {
                        // retry with one attempt fewer
                        PhotobucketApi.refreshAccessToken(context, source);
                        // This branch returns without calling the callback. The retry count passed
                        // on drops by one at each hop, e.g. 2, 1, 0, and at 0 the error status
                        // falls through to the callback below.
                        PhotobucketApi.loadAlbums(context, callback, retries - 1, source);
                        return;
                    }
                    break;
                case 200:
                    try {
                        JSONObject jsonResponse = new JSONObject(EntityUtils.toString(response.getEntity()));
                        JSONArray jsonAlbums = jsonResponse.getJSONArray("albums");
                        int numAlbums = jsonAlbums.length();
                        for (int i = 0; i < numAlbums; i++) {
                            JSONObject jsonAlbum = jsonAlbums.getJSONObject(i);
                            // A missing stats object or count throws JSONException, which ends the
                            // loop; albums added before it stay in the list and success is still
                            // set.
                            int imageCount = jsonAlbum.getJSONObject("stats").getInt("imageCount");
                            // exclude empty albums
                            if (imageCount > 0) {
                                String title = jsonAlbum.optString("title");
                                if (StringUtils.isBlank(title)) {
                                    title = "Your Bucket";
                                }
                                String thumbUrl = jsonAlbum.optString("thumbnailUrl");
                                // id is required, while title and thumbnailUrl fall back to empty
                                // strings through optString.
                                String albumId = jsonAlbum.getString("id");
                                albums.add(new PhotobucketAlbum(albumId, title, thumbUrl, imageCount));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    success = true;
                    break;
                default:
                    EntityUtils.consume(response.getEntity()); // frees the pooled connection
                    break;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            success = false;
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }

        // statusCode is still 0 when execute threw, because it is assigned only once a response
        // arrives.
        if (callback != null) {
            callback.onAlbumsLoaded(success, statusCode, albums);
        }
    }

}
