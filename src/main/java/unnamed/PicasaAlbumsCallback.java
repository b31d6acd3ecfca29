/*
 * Turns a Picasa album feed, given as a JSON string, into album items on an AsyncLoadMediaResult.
 * Null data, a failed request or a "Token invalid" reply set the retry message, and the token
 * reply also clears the saved access token. Otherwise the entries under feed.entry go through
 * navigator.parseAlbum, and albums with no photos are dropped. The navigator's notifyOnLoad flag
 * adds a one-time notice to the first album list that loads successfully.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.R;
import print.io.photosource.defaultgenericimpl.AsyncLoadMediaResult;
import print.io.photosource.impl.picasa.PicasaPhotoSource;

class PicasaAlbumsCallback implements FolderListCallback {
    private final AsyncLoadMediaResult result;
    final PicasaNavigator navigator;

    PicasaAlbumsCallback(PicasaNavigator navigator, AsyncLoadMediaResult result) {
        this.navigator = navigator;
        this.result = result;
    }

    @Override
    public void onFolderListResult(boolean success, String data) {
        if (success) {
            if (data == null) {
                result.setMessage(navigator.getActivity().getString(R.string.please_try_again));
            } else if (data.startsWith("Token invalid")) {
                // A reply starting with "Token invalid" clears the stored access token before the
                // retry message is set.
                PicasaPhotoSource.saveAccessToken(navigator.getActivity(), null);

                result.setMessage(navigator.getActivity().getString(R.string.please_try_again));
            } else {
                List<PicasaAlbum> ret = new ArrayList<>();
                try {
                    JSONObject feed = new JSONObject(data).optJSONObject("feed");
                    if (feed != null) {
                        JSONArray entryArray = feed.optJSONArray("entry");
                        if (entryArray != null) {
                            for (int i = 0, l = entryArray.length(); i < l; i++) {
                                JSONObject entry = entryArray.optJSONObject(i);
                                if (entry != null) {
                                    PicasaAlbum album = navigator.parseAlbum(entry);
                                    // Albums reporting 0 photos are not listed.
                                    if (album.getPhotosCount() != 0) {
                                        ret.add(album);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The flag lives on the navigator and is cleared here, so only the first
                // successful list carries the notice, alongside its items.
                if (navigator.notifyOnLoad) {
                    result.setMessage(navigator.getActivity().getString(R.string.drop_box_notification, navigator.getActivity().getString(R.string.picasa)));
                    navigator.notifyOnLoad = false;
                }
                result.setItems(ret);
            }
        } else {
            result.setMessage(navigator.getActivity().getString(R.string.please_try_again));
        }
        // Runs on every path, so the waiting loader always receives a result.
        result.ready();
    }
}
