/*
 * Loads Facebook albums and photos through the Graph API for the photo picker. onLoadMedia sends a
 * null folder to the album load and an album to the photo load. Both loads hand an
 * AsyncLoadMediaResult to a callback, which fills it and calls ready(). The caller then gets it
 * back through waitOnResult. Albums come from one page of me/albums, skip empty albums, and get
 * their cover thumbnails in a batch before success is reported. Photos follow the Graph paging
 * links and gather every page into a single list.
 */
package unnamed;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.R;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.AsyncLoadMediaResult;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceNavigator;
import print.io.photosource.defaultgenericimpl.items.Folder;
import print.io.photosource.defaultgenericimpl.items.Photo;
import print.io.photosource.impl.facebook.FacebookPhotoSource;

public class FacebookNavigator extends DefaultPhotoSourceNavigator<FacebookPhotoSource> {
    public FacebookNavigator(final FacebookPhotoSource photoSource, final PhotoSourceNavigatorHolder activity) {
        super(photoSource, activity);
    }

    /**
     * Blocking call that returns the album list, or a retry message on failure.
     */
    private LoadMediaResult loadAlbums() {
        final AsyncLoadMediaResult result = new AsyncLoadMediaResult();
        final List<FacebookAlbum> albums = new ArrayList<>();
        fetchAlbums(albums, new ValueLoadedCallback<String>() {

            @Override
            public void onValueLoaded(boolean finished, boolean fromCache, boolean success, int errorCode, String errorMessage) {
                // Any unfinished or failed load shows the generic retry text; the Graph error
                // detail passed by fetchAlbums is not shown.
                if (!finished || !success) {
                    result.setMessage(activity.getString(R.string.please_try_again));
                } else {
                    if (success) {
                        result.setItems(albums);
                    } else {
                        if (errorCode != -1 && StringUtils.isNotEmpty(errorMessage)) {
                            result.setMessage(errorMessage);
                        } else {
                            result.setMessage(null);
                        }
                    }
                }

                // Every branch ends by marking the result ready before waitOnResult hands it back.
                result.ready();
            }

        });
        return result.waitOnResult();
    }

    private LoadMediaResult loadPhotos(String albumId) {
        final AsyncLoadMediaResult result = new AsyncLoadMediaResult();
        final List<Photo> photos = new ArrayList<>();
        // A failed request still yields whatever photos were gathered so far, possibly an empty
        // list, with the generic retry text.
        fetchPhotos(albumId, photos, new FolderListCallback() {
            @Override
            public void onFolderListResult(boolean success, String errorMessage) {
                if (!success) {
                    result.setMessage(activity.getString(R.string.please_try_again));
                }
                result.setItems(photos);
                result.ready();
            }

        });
        return result.waitOnResult();
    }

    /**
     * Missing fields become empty strings or 0 through optString and optInt, and a null object
     * gives null, which fetchPhotos skips.
     */
    Photo parsePhoto(JSONObject photo) {
        if (photo != null) {
            Photo ret = new Photo();
            ret.setThumbnailUrl(photo.optString("picture"));
            ret.setImageUrl(photo.optString("source"));
            ret.setWidth(photo.optInt("width"));
            ret.setHeight(photo.optInt("height"));
            return ret;
        }
        return null;
    }

    /**
     * The first page runs on the calling thread through executeAndWait. Later pages run
     * asynchronously on the UI thread, all adding to the same photos list. For example, 250 photos
     * arrive as pages of 100, 100 and 50, and the callback fires once, after the third page.
     */
    private void fetchPhotos(String albumId, final List<Photo> photos, final FolderListCallback callback) {
        GraphRequest.Callback requestCallback = new GraphRequest.Callback() {
            // Keeps a reference to this callback, because inside the Runnable below "this" would
            // mean the Runnable.
            GraphRequest.Callback self = this;

            @Override
            public void onCompleted(GraphResponse graphResponse) {
                if (graphResponse != null) {
                    JSONObject jsonRsp = graphResponse.getJSONObject();
                    // A page without "data" adds nothing but is still checked for a next page.
                    if (jsonRsp != null && jsonRsp.has("data")) {
                        JSONArray imgArray = jsonRsp.optJSONArray("data");

                        for (int i = 0; i < imgArray.length(); i++) {
                            JSONObject photoObject = imgArray.optJSONObject(i);

                            Photo photo = parsePhoto(photoObject);
                            if (photo != null) {
                                photos.add(photo);
                            }
                        }
                    }

                    // A null next request means the last page was reached (or the page failed),
                    // so the callback fires only after all pages are in.
                    GraphRequest nextRequest = graphResponse.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
                    if (nextRequest == null)
                        callback.onFolderListResult(graphResponse.getError() == null, null);
                    else {
                        final GraphRequest finalRequest = nextRequest;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reusing the same callback lets each page decide whether to fetch
                                // the next one.
                                finalRequest.setCallback(self);
                                finalRequest.executeAsync();
                            }
                        });
                    }
                } else {
                    callback.onFolderListResult(false, null);
                }

            }
        };

        // make first request
        Bundle bundle = new Bundle();
        // Asks for up to 100 photos per page, each with only its thumbnail, size and source URL.
        bundle.putInt("limit", 100);
        bundle.putString("fields", "picture,height,width,source");
        GraphRequest firstRequest = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                albumId + "/photos",
                requestCallback);
        firstRequest.setParameters(bundle);
        firstRequest.executeAndWait();
    }

    /**
     * Reads up to 100 albums from the first page of me/albums; no next-page request is made. It
     * then fetches each album's cover picture in one batch and reports through the callback.
     */
    private void fetchAlbums(final List<FacebookAlbum> albums, final ValueLoadedCallback<String> callback) {
        GraphRequest.Callback requestCallback = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {
                if (graphResponse != null) {
                    FacebookRequestError error = graphResponse.getError();
                    // A Graph error is reported as finished but failed, with the user-facing
                    // message when it is not blank and otherwise the developer message.
                    if (error != null) {
                        if (callback != null)
                            callback.onValueLoaded(true, false, false, error.getErrorCode(),
                                    StringUtils.isNotBlank(error.getErrorUserMessage()) ?
                                            error.getErrorUserMessage() : error.getErrorMessage());
                        return;
                    }
                    JSONObject jsonRsp = graphResponse.getJSONObject();
                    if (jsonRsp != null && jsonRsp.has("data")) {
                        JSONArray albumArray = jsonRsp.optJSONArray("data");

                        for (int i = 0; i < albumArray.length(); i++) {
                            JSONObject albumObject = albumArray.optJSONObject(i);
                            if (albumObject != null) {
                                int size = albumObject.optInt("count");
                                // Albums with a count of 0, or with no count field, are left out.
                                if (size != 0) {
                                    albums.add(new FacebookAlbum(
                                            albumObject.optString("id"),
                                            albumObject.optString("cover_photo"),
                                            albumObject.optString("name"),
                                            size));
                                }
                            }
                        }
                        GraphRequestBatch batch = new GraphRequestBatch();
                        if (callback != null) {
                            // This batch callback fires once, after every cover request has
                            // completed, so success is reported only when the thumbnails are in.
                            batch.addCallback(new GraphRequestBatch.Callback() {
                                @Override
                                public void onBatchCompleted(GraphRequestBatch graphRequests) {
                                    callback.onValueLoaded(true, false, true, 200, null);
                                }
                            });
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString("fields", "picture");

                        // Each album's cover value is used as the Graph path, with only the
                        // "picture" field asked for. AlbumThumbnailCallback writes the answer back
                        // into that album.
                        for (final FacebookAlbum album : albums) {
                            GraphRequest r = GraphRequest.newGraphPathRequest(
                                    AccessToken.getCurrentAccessToken(),
                                    album.getCoverUrl(),
                                    new AlbumThumbnailCallback(album));
                            r.setParameters(bundle);
                            batch.add(r);
                        }
                        // An empty batch would never fire its callback, so the empty result is
                        // reported directly as a success with code 404.
                        if (!batch.isEmpty()) {
                            batch.executeAndWait();
                        } else {
                            callback.onValueLoaded(true, false, true, 404, null);
                        }
                    } else {
                        // A response with no "data" counts as finished but failed, with code -1.
                        callback.onValueLoaded(true, false, false, -1, null);
                    }
                } else {
                    // A null response is reported as unfinished.
                    callback.onValueLoaded(false, false, false, -1, null);
                }
            }
         };

        // make first request
        Bundle bundle = new Bundle();
        // Asks only for the album id, cover photo, name and photo count.
        bundle.putInt("limit", 100);
        bundle.putString("fields", "id,cover_photo,name,count");
        GraphRequest firstRequest = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                "me/albums",
                requestCallback);
        firstRequest.setParameters(bundle);
        firstRequest.executeAndWait();
    }

    @Override
    protected LoadMediaResult onLoadMedia(Folder folder, int start, int size) {
        // A null folder means the top level, so albums are listed; any other folder is treated as
        // a FacebookAlbum.
        if (folder == null) {
            return loadAlbums();
        } else {
            return loadPhotos(((FacebookAlbum) folder).getId());
        }
    }

    /**
     * Stores one cover request's "picture" value as the thumbnail URL of the album it was built
     * for.
     */
    static class AlbumThumbnailCallback implements GraphRequest.Callback {
        private FacebookAlbum album;

        public AlbumThumbnailCallback(FacebookAlbum album) {
            this.album = album;
        }

        @Override
        public void onCompleted(GraphResponse graphResponse) {
            if (graphResponse != null) {
                try {
                    JSONObject jsonObject = graphResponse.getJSONObject();
                    // getJSONObject returns null on an error response: the album keeps no
                    // thumbnail.
                    if (jsonObject != null) {
                        // getString throws when "picture" is missing, so the catch below leaves
                        // the thumbnail unset.
                        album.setThumbnailUrl(jsonObject.getString("picture"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
