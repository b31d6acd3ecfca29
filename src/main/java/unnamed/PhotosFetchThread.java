/*
 * Fetches one page of images from a Photobucket album on a background thread and reports it
 * through a callback. run sends an authorized GET. On 200 it appends a Photo for each media entry
 * to the list given to the constructor, then passes that list to the callback. On 400, 401 or 404
 * with retries left, it refreshes the token and restarts the same request with one retry fewer,
 * skipping the callback. Other statuses, I/O errors and an unparseable body report failure.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import org.apache.http.client.HttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.network.RestClient;
import print.io.photosource.defaultgenericimpl.items.Photo;
import print.io.photosource.impl.photobucket.PhotobucketPhotoSource;

class PhotosFetchThread extends Thread {

        private final String baseUrl;
        private final String userId;
        private final String albumId;
        private final int limit;
        private final int offset;
        private final String token;
        /**
         * Caller-supplied list; photos are appended to whatever it already holds.
         */
        private final ArrayList photos;
        private final int retries;
        private final Context context;
        private final PhotobucketPhotoSource source;
        private final PhotobucketApi.PhotosCallback callback;

        PhotosFetchThread(String photobucketApiBaseUrl, String userId, String albumId, int perPage, int page, String token, ArrayList tempPhotos, int retries, Context context, PhotobucketPhotoSource source, PhotobucketApi.PhotosCallback callback) {
            this.baseUrl = photobucketApiBaseUrl;
            this.userId = userId;
            this.albumId = albumId;
            this.limit = perPage;
            // The page argument is stored unchanged as the offset query value, not multiplied by
            // perPage; perPage 20 with page 2 requests offset=2.
            this.offset = page;
            this.token = token;
            this.photos = tempPhotos;
            this.retries = retries;
            this.context = context;
            this.source = source;
            this.callback = callback;
        }

        /**
         * The URL is built with a fixed locale, as %d is locale sensitive and must give ASCII digits.
         */
        @SuppressLint("DefaultLocale")
        @Override
        public void run() {
            int statusCode = 0;
            boolean success;
            // For example, limit 20 and offset 40 give .../media?filter=image&limit=20&offset=40.
            String url = String.format(Locale.US, "%s/v2/users/%s/albums/%s/media?filter=image&limit=%d&offset=%d",
                    baseUrl, userId, albumId, limit, offset);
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
                            // Passes the same album, limit and offset so the retry asks for the
                            // identical page; the return skips the callback here.
                            PhotobucketApi.loadAlbumPhotos(context, albumId, limit, offset, callback, retries - 1, source);
                            return;
                        }
                        break;
                    case 200:
                        // A body that is not a JSON object throws here, outside the inner try, so
                        // the outer catch reports failure.
                        JSONObject jsonResponse = new JSONObject(EntityUtils.toString(response.getEntity()));
                        try {
                            JSONArray jsonMedia = jsonResponse.getJSONArray("media");
                            int numResults = jsonMedia.length();
                            for (int i = 0; i < numResults; i++) {
                                JSONObject jsonPhoto = jsonMedia.getJSONObject(i);
                                String thumbUrl = jsonPhoto.optString("thumbnailUrl");
                                // originalUrl is required. If it is missing, the loop ends with
                                // the earlier photos kept and success still set, while a missing
                                // thumbnailUrl becomes an empty string.
                                String fullUrl = jsonPhoto.getString("originalUrl");
                                photos.add(new Photo(fullUrl, thumbUrl));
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
            } catch (JSONException e) {
                e.printStackTrace();
                success = false;
            }

            // statusCode stays 0 when execute threw before any response was read.
            if (callback != null) {
                callback.onPhotosLoaded(success, statusCode, photos);
            }
        }

    }
