package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.R;
import print.io.photosource.defaultgenericimpl.AsyncLoadMediaResult;
import print.io.photosource.impl.picasa.PicasaPhotoSource;

/**
 * Parses the Picasa album feed into the result and always calls ready(), so a waiting loader is
 * released on every path.
 */
class PicasaAlbumsCallback implements OAuthSigner {
    private final AsyncLoadMediaResult result;
    final PicasaAlbum testItem;

    PicasaAlbumsCallback(PicasaAlbum item, AsyncLoadMediaResult result) {
        this.testItem = item;
        this.result = result;
    }

    @Override
    public void onResult(boolean failOrFinish, String data) {
        if (failOrFinish) {
            if (data == null) {
                result.setMessage(PicasaAlbum.getActivity(testItem).getString(R.string.please_try_again));
            } else if (data.startsWith("Token invalid")) {
                PicasaPhotoSource.saveAccessToken(PicasaAlbum.getActivity(testItem), null);

                result.setMessage(PicasaAlbum.getActivity(testItem).getString(R.string.please_try_again));
            } else {
                List<PicasaAlbumEntry> ret = new ArrayList<>();
                try {
                    JSONObject feed = new JSONObject(data).optJSONObject("feed");
                    if (feed != null) {
                        JSONArray entryArray = feed.optJSONArray("entry");
                        if (entryArray != null) {
                            for (int i = 0, l = entryArray.length(); i < l; i++) {
                                JSONObject entry = entryArray.optJSONObject(i);
                                if (entry != null) {
                                    PicasaAlbumEntry album = PicasaAlbum.parseAlbum(testItem, entry);
                                    // Albums with no photos are left out.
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

                // The notification text goes out once, together with the items, and the flag is
                // then cleared.
                if (PicasaAlbum.hasPendingNotification(testItem)) {
                    result.setMessage(PicasaAlbum.getActivity(testItem).getString(R.string.drop_box_notification, PicasaAlbum.getActivity(testItem).getString(R.string.picasa)));
                    PicasaAlbum.setPendingNotification(testItem, false);
                }
                result.setItems(ret);
            }
        } else {
            result.setMessage(PicasaAlbum.getActivity(testItem).getString(R.string.please_try_again));
        }
        result.ready();
    }
}
