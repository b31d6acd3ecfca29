/*
 * Browses Picasa albums and photos through the JSON form of the GData feed for the default
 * photo-source framework. onLoadMedia sends a null folder to the user's album list and any other
 * folder, cast to PicasaAlbum, to that album's photos. Each load creates an AsyncLoadMediaResult,
 * calls requestFeed, and returns waitOnResult(). requestFeed performs a blocking HTTP GET and
 * passes the body to a callback on the same thread. The callbacks parse feed entries into
 * PicasaAlbum or Photo items and clear the stored token when the body starts with "Token invalid".
 * On the first album load after showPreview, they also attach a notification message.
 */
package unnamed;

import org.apache.http.client.HttpClient;
import android.os.Bundle;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.R;
import print.io.network.RestClient;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.AsyncLoadMediaResult;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceNavigator;
import print.io.photosource.defaultgenericimpl.items.Folder;
import print.io.photosource.defaultgenericimpl.items.Item;
import print.io.photosource.defaultgenericimpl.items.Photo;
import print.io.photosource.impl.picasa.PicasaPhotoSource;

public class PicasaNavigator extends DefaultPhotoSourceNavigator<PicasaPhotoSource> {

    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList(
            "jpg", "jpeg", "png", "bmp"
    );

    /**
     * Set by showPreview and cleared after the album list has attached its notification once.
     * Photo loads inside an album do not read it.
     */
    boolean notifyOnLoad;

    public PicasaNavigator(PicasaPhotoSource photoSource, PhotoSourceNavigatorHolder callback) {
        super(photoSource, callback);
    }

    @Override
    protected LoadMediaResult onLoadMedia(Folder folder, int offset, int limit) {
        // A null folder means the root level, which lists albums. Any non-null folder must be a
        // PicasaAlbum, or the cast below throws.
        if (folder == null) {
            return loadUserAlbums();
        } else {
            PicasaAlbum album = (PicasaAlbum) folder;
            // Only the album id is used. The offset and limit arguments play no part in the
            // request.
            return loadAlbumPhotos(album.getAlbumId());
        }
    }

    private LoadMediaResult loadUserAlbums() {
        // The callback runs inside requestFeed, before waitOnResult is reached. By then the result
        // has already been marked ready, so the wait returns the filled result.
        final AsyncLoadMediaResult loadResult = new AsyncLoadMediaResult();

        // Lists the albums of the user whose token is sent, addressed as "default".
        requestFeed(photoSource.getFeedUrl() + "/user/default", new FolderListCallback() {

            @Override
            public void onFolderListResult(boolean success, String json) {
                if (success) {
                    if (json == null) {
                        loadResult.setMessage(activity.getString(R.string.please_try_again));
                    } else {
                        // The feed returns this plain-text prefix instead of JSON when the token
                        // is rejected. Clearing the saved token makes the next attempt ask for a
                        // new one.
                        if (json.startsWith("Token invalid")) {
                            // remove access token and ask the user to try again
                            PicasaPhotoSource.saveAccessToken(activity, null);
                            loadResult.setMessage(activity.getString(R.string.please_try_again));
                        } else {
                            List<Item> items = new ArrayList<Item>();
                            try {
                                JSONObject rootNode = new JSONObject(json).optJSONObject("feed");
                                if (rootNode != null) {
                                    JSONArray albumsArr = rootNode.optJSONArray("entry");
                                    if (albumsArr != null) {
                                        int count = albumsArr.length();
                                        for (int i = 0; i < count; ++i) {
                                            JSONObject albumNode = albumsArr.optJSONObject(i);
                                            if (albumNode != null) {
                                                PicasaAlbum album = parseAlbum(albumNode);
                                                // don't add empty albums
                                                if (album.getPhotosCount() != 0) {
                                                    items.add(album);
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Attaches the notification only to a successful album list that is
                            // not a token error, and only once per preview.
                            if (notifyOnLoad) {
                                loadResult.setMessage(activity
                                        .getString(R.string.drop_box_notification, activity.getString(R.string.picasa)));
                                notifyOnLoad = false;
                            }

                            // Items parsed before a JSON error are still delivered, and an empty
                            // list is delivered when the feed has no entries.
                            loadResult.setItems(items);
                        }
                    }
                } else {
                    loadResult.setMessage(activity.getString(R.string.please_try_again));
                }

                loadResult.ready();
            }
        });

        return loadResult.waitOnResult();
    }

    private LoadMediaResult loadAlbumPhotos(String albumId) {
        final AsyncLoadMediaResult loadResult = new AsyncLoadMediaResult();

        // The album id is inserted by format, so "%" characters in the base feed URL would also be
        // read as format specifiers.
        requestFeed(String.format(photoSource.getFeedUrl() + "/user/default/albumid/%s", albumId),
                new FolderListCallback() {

                    @Override
                    public void onFolderListResult(boolean success, String json) {
                        if (success) {
                            if (json == null) {
                                loadResult.setMessage(activity.getString(R.string.please_try_again));
                            } else {
                                if (json.startsWith("Token invalid")) {
                                    // remove access token and ask the user to try again
                                    PicasaPhotoSource.saveAccessToken(activity, null);
                                    loadResult.setMessage(activity.getString(R.string.please_try_again));
                                } else {
                                    List<Item> items = new ArrayList<Item>();
                                    try {
                                        JSONObject rootNode = new JSONObject(json).optJSONObject("feed");
                                        if (rootNode != null) {
                                            JSONArray photosArr = rootNode.optJSONArray("entry");
                                            if (photosArr != null) {
                                                int count = photosArr.length();
                                                for (int i = 0; i < count; ++i) {
                                                    JSONObject photoNode = photosArr.optJSONObject(i);
                                                    // parsePhoto returns null for missing entries,
                                                    // non-image URLs and malformed nodes, so those
                                                    // entries are dropped here.
                                                    Photo photo = parsePhoto(photoNode);
                                                    if (photo != null) {
                                                        items.add(photo);
                                                    }
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    loadResult.setItems(items);
                                }
                            }
                        } else {
                            loadResult.setMessage(activity.getString(R.string.please_try_again));
                        }

                        loadResult.ready();
                    }
                });

        return loadResult.waitOnResult();
    }

    private void requestFeed(String baseUrl, FolderListCallback listCb) {
        // success becomes true as soon as any HTTP response arrives. The status code is not
        // checked, so an error body reaches the callback as ordinary content.
        boolean success = false;
        String content = null;

        Bundle params = new Bundle();
        // Asks the feed for JSON instead of its default format, which the callbacks rely on.
        params.putString("alt", "json");
        HttpGet get = new HttpGet(RestClient.createGetUrl(baseUrl, params));
        get.addHeader("GData-Version", "2");
        // Sends the stored access token as an OAuth header. If no token is saved, the request
        // still goes out with whatever getAccessToken returns.
        get.addHeader("Authorization", "OAuth " + PicasaPhotoSource.getAccessToken(activity));
        HttpClient client = RestClient.getThreadSafeClient();
        try {
            HttpResponse response = client.execute(get);
            success = true;
            // If reading the body fails after the response, success stays true but content is
            // null. The callbacks treat that as a retry case.
            content = EntityUtils.toString(response.getEntity());
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The callback runs synchronously, so its ready() call happens before requestFeed returns.
        if (listCb != null) {
            listCb.onFolderListResult(success, content);
        }
    }

    /**
     * Builds an album from an entry in which each field is an object holding its value under "$t".
     * Absent fields leave the album's defaults, and a null node returns null.
     */
    PicasaAlbum parseAlbum(JSONObject albumNode) {
        PicasaAlbum album = null;
        if (albumNode != null) {
            album = new PicasaAlbum();
            JSONObject title = albumNode.optJSONObject("title");
            if (title != null) {
                album.setTitle(title.optString("$t"));
            }

            JSONObject id = albumNode.optJSONObject("gphoto$id");
            if (id != null) {
                album.setAlbumId(id.optString("$t"));
            }

            JSONObject photosCount = albumNode.optJSONObject("gphoto$numphotos");
            if (photosCount != null) {
                album.setPhotosCount(photosCount.optInt("$t"));
            }

            JSONObject media = albumNode.optJSONObject("media$group");
            if (media != null) {
                JSONArray thumbnails = media.optJSONArray("media$thumbnail");
                if (thumbnails != null) {
                    // Takes the first thumbnail in the album's media group, whereas parsePhoto
                    // takes the last one.
                    JSONObject thumbnail = thumbnails.optJSONObject(0);
                    if (thumbnail != null) {
                        album.setThumbnailUrl(thumbnail.optString("url"));
                    }
                }
            }
        }
        return album;
    }

    /**
     * Builds a photo only when the entry's content source ends in an image extension. Width,
     * height and thumbnail are filled in when present.
     */
    Photo parsePhoto(JSONObject photoNode) {
        if (photoNode != null) {
            try {
                // retrieve image url
                String imageUrl = photoNode.optJSONObject("content").optString("src");
                if (!isImageUrl(imageUrl)) {
                    return null;
                }

                Photo photo = new Photo();
                photo.setImageUrl(imageUrl);

                // retrieve image width
                JSONObject imageWidth = photoNode.optJSONObject("gphoto$width");
                if (imageWidth != null) {
                    photo.setWidth(imageWidth.optInt("$t"));
                }

                // retrieve image height
                JSONObject imageHeight = photoNode.optJSONObject("gphoto$height");
                if (imageHeight != null) {
                    photo.setHeight(imageHeight.optInt("$t"));
                }

                // retrieve thumbnail url
                JSONObject group = photoNode.optJSONObject("media$group");
                if (group != null) {
                    JSONArray thumbnails = group.optJSONArray("media$thumbnail");
                    if (thumbnails != null) {
                        // take the last thumbnail
                        JSONObject thumbnail = thumbnails.optJSONObject(thumbnails.length() - 1);
                        if (thumbnail != null) {
                            photo.setThumbnailUrl(thumbnail.optString("url"));
                        }
                    }
                }

                return photo;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Suffix test on the lower-cased URL, so ".../a.PNG" passes. A URL carrying a query string
     * after the extension does not pass.
     */
    private boolean isImageUrl(String url) {
        String lowerCaseUrl = url.toLowerCase(Locale.US);
        for (String extension : IMAGE_EXTENSIONS) {
            if (lowerCaseUrl.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void showPreview(ViewGroup overlayContainer) {
        super.showPreview(overlayContainer);
        // Arms the one-time notification for the next album list load.
        notifyOnLoad = true;
    }
}
