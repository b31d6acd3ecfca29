/*
 * Lists a Dropbox folder as navigator items. Subfolders become DropboxFolder entries that hold a
 * metadata URL. Image files with thumbnails become DropboxPhoto entries that hold a file URL and a
 * medium thumbnail URL. onLoadMedia picks the path and loadMedia starts Dropbox.loadFolder with
 * the source's consumer key and secret. loadMedia then blocks on an AsyncLoadMediaResult until the
 * callback has parsed the JSON reply and called ready(). The previewShown flag links showPreview
 * to the next successful listing, which carries a one-time notification message.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.R;
import print.io.beans.GenericPhoto;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.AsyncLoadMediaResult;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceNavigator;
import print.io.photosource.defaultgenericimpl.items.BackItem;
import print.io.photosource.defaultgenericimpl.items.Folder;
import print.io.photosource.defaultgenericimpl.items.Photo;
import print.io.photosource.impl.dropbox.Dropbox;
import print.io.photosource.impl.dropbox.DropboxPhotoSource;

public class DropboxNavigator extends DefaultPhotoSourceNavigator<DropboxPhotoSource> {
    
    /**
     * Set by showPreview and cleared by the next successful listing, so the Dropbox notification
     * message is attached to only one result.
     */
    boolean previewShown;

	public DropboxNavigator(DropboxPhotoSource source, PhotoSourceNavigatorHolder sourceHolder) {
		super(source, sourceHolder);
	}

	@Override
	protected BackItem createBackItem() {
		return new DropboxFolderItem();
	}
	
	@Override
	protected GenericPhoto createPhotoData(Photo photo) {
	    // Photos built from Dropbox items are flagged as not having a publicly accessible image
	    // URL.
	    GenericPhoto photoData = super.createPhotoData(photo);
	    photoData.setImageUrlPubliclyAccessible(false);
	    return photoData;
	}

	@Override
	protected LoadMediaResult onLoadMedia(Folder folder, int startIndex, int limit) {
        // A null folder lists the Dropbox root; any other folder must be a DropboxFolder
        // or the cast throws ClassCastException.
        return folder == null ? loadMedia(null) : loadMedia(((DropboxFolder) folder).getPath());
	}

	@Override
    public void showPreview(ViewGroup container) {
        super.showPreview(container);
        previewShown = true;
    }

    private LoadMediaResult loadMedia(String path) {
	    // The callback fills this result, and waitOnResult below returns only after ready() has
	    // been called on it.
	    final AsyncLoadMediaResult result = new AsyncLoadMediaResult();
	    FolderListCallback callback = new FolderListCallback() {
			@Override
			public void onFolderListResult(boolean ok, String contents) {
				if (ok) {
                    List items = new ArrayList();
                    boolean thumbExists;
                    boolean isDir;
                    String path;
                    String name;
                    String pathForUrl;
                    String lowerPath;
                    List<String> imageExtensions = Arrays.<String>asList("jpg", "jpeg", "png", "bmp");
                    try {
                        JSONObject json = new JSONObject(contents);
                        String error = json.optString("error");
                        // optString gives an empty string when there is no error key, so an empty
                        // value means success. Otherwise the error text is toasted and the item
                        // list stays empty.
                        if (error.length() == 0) {
                            JSONArray fileList = json.optJSONArray("contents");
                            if (fileList != null) {
                                final int n = fileList.length();
                                for (int i = 0; i < n; i++) {
                                    JSONObject o = fileList.optJSONObject(i);
                                    if (o != null) {
                                        isDir = o.optBoolean("is_dir");
                                        thumbExists = o.optBoolean("thumb_exists");
                                        // Entries that are neither directories nor have a
                                        // thumbnail are skipped.
                                        if (isDir || thumbExists) {
                                            path = o.optString("path");
                                            // The name is the text after the last slash, and the
                                            // URL path escapes only spaces and square brackets.
                                            // For example, "/My Pics/a [1].JPG" gives the name "a
                                            // [1].JPG" and the URL path
                                            // "/My%20Pics/a%20%5B1%5D.JPG".
                                            name = path.substring(path.lastIndexOf("/") + 1);
                                            pathForUrl = path.replace(" ", "%20").replace("[", "%5B").replace("]", "%5D");
                                            if (isDir) {
                                                items.add(new DropboxFolder(name, String.format(photoSource.getApiUrl() + "/1/metadata/dropbox%s", pathForUrl)));
                                            } else if (thumbExists) {
                                            	// Lower-casing with Locale.US makes the extension
                                            	// test ignore case, so "a [1].JPG" ends with "jpg"
                                            	// and is kept. Other files with thumbnails are
                                            	// dropped.
                                            	lowerPath = path.toLowerCase(Locale.US);
                                                boolean matchesExtension = false;
                                                for (String extension : imageExtensions) {
                                                	if (lowerPath.endsWith(extension)) {
                                                		matchesExtension = true;
                                                		break;
                                                	}
                                                }
                                            	if (matchesExtension) {
                                                    items.add(new DropboxPhoto(String.format(photoSource.getContentUrl() + "/1/files/dropbox%s", pathForUrl),
                                                            String.format(photoSource.getContentUrl() + "/1/thumbnails/auto%s?size=m", pathForUrl), name));
                                            	}
                                            }
                                        }
                                    }

                                }
                            }
                        } else {
                            Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A parse failure is only logged, and any items collected before it are
                        // still set below.
                        e.printStackTrace();
                    }
                    if (previewShown) {
                        result.setMessage(activity.getString(R.string.drop_box_notification, activity.getString(R.string.dropbox)));
                        previewShown = false;
                    }
                    result.setItems(items);
                } else {
                    result.setMessage(activity.getString(R.string.please_try_again));
                }
                // ready() runs on both branches, so the blocked waitOnResult call is released even
                // when the request failed.
                result.ready();
			}
		};
	    // The callback delivers the reply, and this method then blocks its calling thread until
	    // the result is ready.
	    Dropbox.loadFolder(activity, path, callback, photoSource.getConsumerKey(), photoSource.getConsumerSecret() );
	    return result.waitOnResult();
	}
	
}
