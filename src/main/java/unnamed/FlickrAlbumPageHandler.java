/*
 * Parses a JSON album-list reply into Album items and hands them to an AsyncLoadMediaResult, which
 * always gets ready() at the end, whether the request failed, the JSON was malformed or parsing
 * worked. Each photoset object goes through FlickrNavigator.parseAlbum with the owner, and null
 * results are skipped. A failed request sets a localized retry message instead of items.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.R;
import print.io.photosource.defaultgenericimpl.AsyncLoadMediaResult;
import print.io.photosource.defaultgenericimpl.items.Album;

/**
 * Handles an album-list response for one page and fills result with an Album entry for each
 * photoset.
 * Nothing constructs it: FlickrNavigator uses FlickrAlbumListCallback.
 */
class FlickrAlbumPageHandler implements FolderListCallback {
    final FlickrNavigator owner;
    private final int page;
    private final AsyncLoadMediaResult result;
    private final int pageSize;

    FlickrAlbumPageHandler(FlickrNavigator owner, int page, AsyncLoadMediaResult result, int pageSize) {
        this.owner = owner;
        this.page = page;
        this.result = result;
        this.pageSize = pageSize;
    }

    public void onFolderListResult(boolean success, String response) {
        if (success) {
            List items = new ArrayList();
            int totalPhotos = 0;
            // Pages count from 0, so only the first page gets the extra entry built with null and
            // "Photostream". That entry is not counted in totalPhotos.
            if (this.page == 0) {
                items.add(new Album(null, "Photostream"));
            }

            try {

                JSONObject object = new JSONObject(response);
                if ("ok".equals(object.optString("stat"))) {
                    JSONObject photosets = object.optJSONObject("photosets");
                    if (photosets != null) {
                        JSONArray photoset = photosets.optJSONArray("photoset");
                        if (photoset != null) {
                            int innerTotalPhotos = photoset.length();
                            totalPhotos = innerTotalPhotos;
                            for (int i = 0; i < innerTotalPhotos; i++) {
                                JSONObject album = photoset.optJSONObject(i);
                                if (album != null) {
                                    FlickrAlbum base = FlickrNavigator.parseAlbum(this.owner, album);
                                    if (base != null) {
                                        items.add(base);
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                // Only the JSONObject constructor can throw here, so on malformed JSON the list
                // holds at most the Photostream entry, and that is still delivered.
                e.printStackTrace();
            }

            this.result.setItems(items);
            // The raw photoset count is compared with pageSize, including entries that were
            // skipped. With pageSize 20, 20 entries give true even if one was dropped, 19 give
            // false, and a parse error leaves 0, so false.
            this.result.setHasMoreMedia(totalPhotos == this.pageSize);
        } else {
            this.result.setMessage(FlickrNavigator.getContext(owner).getString(R.string.please_try_again));
        }
        this.result.ready();
    }
}
