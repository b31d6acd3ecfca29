/*
 * Loads Flickr folders and photos for the generic navigator. onLoadMedia turns the start and count
 * window into a page number and picks the REST method by folder kind: the photoset list at the
 * root, a set's photos, or the user's own photos. It sends the query through the photo source's
 * requester and hands the callback the same result object it then returns through waitOnResult.
 * The static helpers give callbacks the activity and turn JSON entries into albums and photos.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.AsyncLoadMediaResult;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceNavigator;
import print.io.photosource.defaultgenericimpl.items.Folder;
import print.io.photosource.defaultgenericimpl.items.Photo;
import print.io.photosource.impl.flickr.FlickrPhotoSource;

/**
 * Browses Flickr: the photo stream and the photosets at the root, a set's (or the stream's)
 * photos page by page, through OAuth 1.0 signed REST calls.
 */
public class FlickrNavigator extends DefaultPhotoSourceNavigator<FlickrPhotoSource> {

    public FlickrNavigator(FlickrPhotoSource photoSource, PhotoSourceNavigatorHolder holder) {
        super(photoSource, holder);
    }

    /**
     * Gives code outside this class the navigator's activity as a Context.
     */
    static Context getContext(FlickrNavigator navigator) {
        return navigator.activity;
    }

    /**
     * A photoset entry as an album; null for an empty set.
     */
    static FlickrAlbum parseAlbum(FlickrNavigator navigator, JSONObject photoset) {
        // optInt yields 0 when "photos" is missing, so a set with no count is skipped just like an
        // empty one.
        int count = photoset.optInt("photos");
        if (count == 0) {
            return null;
        }
        FlickrAlbum album = new FlickrAlbum();
        album.setPhotosetId(photoset.optString("id"));
        JSONObject title = photoset.optJSONObject("title");
        // The title may come as an object holding "_content" or as a plain string; both forms are
        // accepted.
        album.setTitle(title != null ? title.optString("_content") : photoset.optString("title"));
        album.setPhotosCount(count);
        JSONObject extras = photoset.optJSONObject("primary_photo_extras");
        // The null fallback leaves the thumbnail null, rather than an empty string, when url_m is
        // missing.
        album.setThumbnailUrl(extras != null ? extras.optString("url_m", null) : null);
        return album;
    }

    /**
     * A photo entry (with the url_o and url_m extras); null when it has no image URL.
     */
    static Photo parsePhoto(FlickrNavigator navigator, JSONObject photo) {
        // Entries without an original-size URL are dropped, since that URL is the photo's main
        // image.
        if (photo == null || photo.optString("url_o", null) == null) {
            return null;
        }
        // The thumbnail falls back to url_o when url_m is missing. Width and height become 0 when
        // absent.
        Photo result = new Photo(photo.optString("url_o"), photo.optString("url_m", photo.optString("url_o")));
        result.setWidth(photo.optInt("width_o"));
        result.setHeight(photo.optInt("height_o"));
        return result;
    }

    @Override
    protected LoadMediaResult onLoadMedia(Folder folder, int start, int count) {
        AsyncLoadMediaResult result = new AsyncLoadMediaResult();
        // Pages are counted from zero here and sent from one. For example, start 40 and count 20
        // give page 2, sent as page=3. A start that is not a multiple of count rounds down, and a
        // count of 0 throws an ArithmeticException.
        int page = start / count;
        String paging = "&format=json&nojsoncallback=1&per_page=" + count + "&page=" + (page + 1);
        // A null folder is the root, which lists photosets; any folder that is not a FlickrAlbum
        // is read as the photo stream.
        if (folder == null) {
            request("?method=flickr.photosets.getList&primary_photo_extras=url_m" + paging, new FlickrAlbumListCallback(this, page, result, count));
        } else if (folder instanceof FlickrAlbum) {
            request("?method=flickr.photosets.getPhotos&extras=url_o,url_m&photoset_id=" + ((FlickrAlbum) folder).getPhotosetId() + paging,
                    new FlickrPhotosetPhotosCallback(this, result, count));
        } else {
            request("?method=flickr.people.getPhotos&user_id=me&extras=url_o,url_m" + paging, new FlickrPhotostreamCallback(this, result, count));
        }
        return result.waitOnResult();
    }

    private void request(String query, final FolderListCallback callback) {
        // The full URL is the source's API URL followed by the query. GET sends no body.
        photoSource.createRequester(activity).execute(HttpRequester.HttpMethod.GET, photoSource.getApiUrl() + query, null,
                new ResponseCallback() {
                    @Override
                    public void onResponse(boolean success, String response) {
                        // The success flag and the raw response text pass unchanged to the folder
                        // callback, which does the parsing.
                        callback.onFolderListResult(success, response);
                    }
                });
    }
}
