/*
 * Parses a JSON photo-page reply into Photo items on an AsyncLoadMediaResult and always finishes
 * with ready(). The items are read from the "photos" object rather than "photoset". Null results
 * from FlickrNavigator.parsePhoto are dropped, and a failed request sets a localized retry
 * message.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.R;
import print.io.photosource.defaultgenericimpl.AsyncLoadMediaResult;
import print.io.photosource.defaultgenericimpl.items.Photo;

/**
 * Handles a flat photo page. The server nests the items under photos.photo, unlike the photoset
 * response.
 * Nothing constructs it: FlickrNavigator uses FlickrPhotostreamCallback.
 */
class FlickrPhotostreamPageHandler implements FolderListCallback {
    final FlickrNavigator owner;
    private final AsyncLoadMediaResult result;
    private final int pageSize;

    FlickrPhotostreamPageHandler(FlickrNavigator owner, AsyncLoadMediaResult result, int pageSize) {
        this.owner = owner;
        this.result = result;
        this.pageSize = pageSize;
    }

    public void onFolderListResult(boolean success, String response) {
        if (success) {
            List items = new ArrayList();
            int totalPhotos = 0;
            try {
                JSONObject object = new JSONObject(response);
                if ("ok".equals(object.optString("stat"))) {
                    JSONObject photos = object.optJSONObject("photos");
                    if (photos != null) {
                        JSONArray photo = photos.optJSONArray("photo");
                        if (photo != null) {
                            int innerTotalPhotos = photo.length();
                            totalPhotos = innerTotalPhotos;
                            for (int i = 0; i < innerTotalPhotos; i++) {
                                // A non-object element comes back as null here and is still handed
                                // to parsePhoto, which decides whether it yields an item.
                                JSONObject item = photo.optJSONObject(i);
                                Photo base = FlickrNavigator.parsePhoto(this.owner, item);
                                if (base != null) {
                                    items.add(base);
                                }
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                // Malformed JSON leaves the list empty and the count 0, so the page is delivered
                // empty with no more media.
                e.printStackTrace();
            }

            this.result.setItems(items);
            // More media is assumed only when the raw element count equals pageSize exactly, e.g.
            // 30 of 30 gives true and 29 gives false.
            this.result.setHasMoreMedia(totalPhotos == this.pageSize);
        } else {
            this.result.setMessage(FlickrNavigator.getContext(owner).getString(R.string.please_try_again));
        }
        this.result.ready();
    }
}
