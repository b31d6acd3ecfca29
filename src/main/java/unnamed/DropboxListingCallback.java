/*
 * Turns the JSON body of a Dropbox folder listing into items for an asynchronous media load.
 * Folders become DropboxFolder entries that point at their metadata URL. Files that have a
 * thumbnail and an image extension become DropboxPhoto entries with a file URL and a thumbnail
 * URL. Both the success branch and the failure branch end by calling ready() on the load result.
 * The navigator's previewShown flag is read and then cleared, so the notification message is
 * attached only to the first successful load after a preview.
 */
package unnamed;

import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.R;
import print.io.photosource.defaultgenericimpl.AsyncLoadMediaResult;
import print.io.photosource.defaultgenericimpl.items.Item;

class DropboxListingCallback implements FolderListCallback {
	
	/**
	 * Provides the activity for strings and toasts, and holds the previewShown flag that this
	 * callback resets.
	 */
	final DropboxNavigator navigator;
	private final AsyncLoadMediaResult loadResult;
	
	DropboxListingCallback(DropboxNavigator navigator, AsyncLoadMediaResult loadResult) {
		this.navigator = navigator;
		this.loadResult = loadResult;
	}

	@Override
	public void onFolderListResult(boolean success, final String json) {
		if (success) {
		    List<Item> items = new ArrayList<Item>();
		    final List<String> extensions = Arrays.asList(
                    "jpg", "jpeg", "png", "bmp"
            );
            try {
                JSONObject rootNode = new JSONObject(json);

                // check for error
                String error = rootNode.optString("error");
                if (error.length() == 0) {
                    JSONArray listingArray = rootNode.optJSONArray("contents");
                    if (listingArray != null) {
                        int count = listingArray.length();
                        for (int i = 0; i < count; ++i) {
                            JSONObject itemNode = listingArray.optJSONObject(i);
                            if (itemNode != null) {
                                boolean isDir = itemNode.optBoolean("is_dir", false);
                                boolean thumbExists = itemNode.optBoolean("thumb_exists", false);
                                // An entry that is neither a folder nor has a thumbnail is
                                // skipped, so files without a thumbnail never appear.
                                if (isDir || thumbExists) {
                                    String path = itemNode.optString("path");
                                    // Takes the text after the last slash. "/Photos/a b.jpg" gives
                                    // "a b.jpg". A path with no slash gives the whole path,
                                    // because lastIndexOf returns -1 and the substring starts at
                                    // 0.
                                    String name = path.substring(path.lastIndexOf("/") + 1);

                                    // percent-encode " [ ]" characters for the URL
                                    String encodedPath = path.replace(" ", "%20");
                                    // Only these three characters are encoded. "/My [1].jpg"
                                    // becomes "/My%20%5B1%5D.jpg", and every other character
                                    // passes through unchanged.
                                    encodedPath = encodedPath.replace("[", "%5B");
                                    encodedPath = encodedPath.replace("]", "%5D");
    
                                    if (isDir) {
                                        String listingUrl = String.format("https://api.dropbox.com/1/metadata/dropbox%s", encodedPath);
                                        items.add(new DropboxFolder(name, listingUrl));
                                    } else if (thumbExists) {
                                        // get only images based on their extension
                                        String lowerCasePath = path.toLowerCase(Locale.US);
                                        // The check is a plain suffix match on the lower-cased
                                        // path, so "IMG.JPEG" matches "jpeg". The break ensures a
                                        // file is added at most once even if several extensions
                                        // match.
                                        for (String extension : extensions) {
                                            if (lowerCasePath.endsWith(extension)) {
                                                String imageUrl = String.format("https://api-content.dropbox.com/1/files/dropbox%s", encodedPath);
                                                String thumbnailUrl = String.format("https://api-content.dropbox.com/1/thumbnails/auto%s?size=m", encodedPath);
                                                // The file name is stored as the photo's folderName
                                                // field, which DropboxPhoto shows as the caption
                                                // under the thumbnail.
                                                items.add(new DropboxPhoto(imageUrl, thumbnailUrl, name));
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // When the body carries an error field, its text is shown as a toast. The
                    // items list stays empty, but the code below still delivers that empty list.
                    Toast.makeText(navigator.getActivity(), error, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // A parse failure keeps any items collected before the failing point, and those
                // items are still delivered below.
                e.printStackTrace();
            }

            // The flag is cleared after the first use, so later folder loads carry no notification
            // message.
            if (navigator.previewShown) {
            	loadResult.setMessage(navigator.getActivity()
            			.getString(R.string.drop_box_notification, navigator.getActivity().getString(R.string.dropbox)));
            	navigator.previewShown = false;
            }
            
            loadResult.setItems(items);
		} else {
			// A failed request sets only a retry message. No item list is set.
			loadResult.setMessage(navigator.getActivity().getString(R.string.please_try_again));
		}
		// Runs on both branches, so whoever waits on this load result is released even after an
		// error.
		loadResult.ready();
	}
}
