/*
 * Turns a Picasa photo feed, given as a JSON string, into Photo items on an AsyncLoadMediaResult.
 * It follows the same cases as the album callback: null data or a failed request give the retry
 * message, and a "Token invalid" reply also clears the saved access token. Otherwise each entry
 * under feed.entry goes through navigator.parsePhoto.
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
import print.io.photosource.impl.picasa.PicasaPhotoSource;

class PicasaPhotosCallback implements FolderListCallback {
    private final AsyncLoadMediaResult result;
    final PicasaNavigator navigator;

    PicasaPhotosCallback(PicasaNavigator navigator, AsyncLoadMediaResult result) {
        this.navigator = navigator;
        this.result = result;
    }

    @Override
    public void onFolderListResult(boolean success, String data) {
        if (success) {
            if (data == null) {
                result.setMessage(navigator.getActivity().getString(R.string.please_try_again));
            } else if (data.startsWith("Token invalid")) {
                // The stored access token is cleared when the reply starts with "Token invalid".
                PicasaPhotoSource.saveAccessToken(navigator.getActivity(), null);

                result.setMessage(navigator.getActivity().getString(R.string.please_try_again));
            } else {
                List<Photo> ret = new ArrayList<>();
                try {
                    JSONObject feed = new JSONObject(data).optJSONObject("feed");
                    if (feed != null) {
                        JSONArray entryArray = feed.optJSONArray("entry");
                        if (entryArray != null) {
                            for (int i = 0, l = entryArray.length(); i < l; i++) {
                                // Entries that are not objects reach parsePhoto as null, and any
                                // null photo it returns is skipped.
                                Photo photo = navigator.parsePhoto(entryArray.optJSONObject(i));
                                if (photo != null) {
                                    ret.add(photo);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                result.setItems(ret);
            }
        } else {
            result.setMessage(navigator.getActivity().getString(R.string.please_try_again));
        }
        // Reached on every path, so the result is always marked ready.
        result.ready();
    }
}
