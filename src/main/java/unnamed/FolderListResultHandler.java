/*
 * Turns the JSON response of a Dropbox folder listing into DropboxFolder and DropboxPhoto items
 * and hands them to the waiting AsyncLoadMediaResult. The owner DropboxNavigator supplies the
 * activity for strings and toasts, and its previewShown flag is read and cleared here. Every path
 * through onResponse ends with result.ready(), so the waiting side is released even after a failed
 * request or bad JSON.
 */
package unnamed;

import android.app.Activity;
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

class FolderListResultHandler implements ResponseCallback {

	final DropboxNavigator owner;
	private final AsyncLoadMediaResult result;

	FolderListResultHandler(DropboxNavigator anOwner, AsyncLoadMediaResult aResult) {
		owner = anOwner;
		result = aResult;
	}

	@Override
	public void onResponse(boolean success, String response) {
		// A failed request skips parsing and only sets a retry message before result.ready().
		if (success) {
			Activity activity = owner.getActivity();
		    List<Item> items = new ArrayList<Item>();
            List<String> validFileExtensions = Arrays.asList("jpg", "jpeg", "png", "bmp");
            try {
                JSONObject json = new JSONObject(response);

                // optString returns an empty string when there is no "error" key, so an empty
                // value means the listing succeeded.
                String errorString = json.optString("error");
                if (errorString.length() == 0) {
                    JSONArray contentsArray = json.optJSONArray("contents");
                    if (contentsArray != null) {
                        int count = contentsArray.length();
                        for (int i = 0; i < count; ++i) {
                            JSONObject fileObject = contentsArray.optJSONObject(i);
                            if (fileObject == null) {
                                continue;
                            }
                            boolean isFolder = fileObject.optBoolean("is_dir");
                            boolean thumbExists = fileObject.optBoolean("thumb_exists");
                            // Only directories and files for which Dropbox reports a thumbnail are
                            // kept; everything else is skipped before any path work.
                            if (!isFolder && !thumbExists) {
                                continue;
                            }
                            String path = fileObject.optString("path");
                            // The display name is cut from the raw path before escaping, e.g. "/My
                            // Pics/[a].jpg" gives the name "[a].jpg".
                            String name = path.substring(1 + path.lastIndexOf("/"));
                            // Spaces and square brackets are percent-encoded for use in the
                            // request URLs, so the same example path becomes
                            // "/My%20Pics/%5Ba%5D.jpg".
                            path = path.replace(" ", "%20");
                            path = path.replace("[", "%5B");
                            path = path.replace("]", "%5D");
                            if (isFolder) {
                                // The folder's metadata URL becomes its path, so opening it later
                                // requests this folder's own listing.
                                items.add(new DropboxFolder(name, String.format("https://api.dropbox.com/1/metadata/dropbox%s", path)));
                            }
                            else if (thumbExists) {
                                String lowerCasePath = path.toLowerCase(Locale.US);
                                boolean isValidExtension = false;
                                for (String extension : validFileExtensions) {
                                    // This is a plain suffix test on the lowercased path, so
                                    // ".JPG" and ".Jpeg" files pass as well.
                                    if (lowerCasePath.endsWith(extension)) {
                                        isValidExtension = true;
                                        break;
                                    }
                                }
                                if (!isValidExtension) {
                                    continue;
                                }
                                // Each photo gets the full-file URL and a medium-size thumbnail
                                // URL built from the same escaped path.
                                items.add(new DropboxPhoto(String.format("https://api-content.dropbox.com/1/files/dropbox%s", path), String.format("https://api-content.dropbox.com/1/thumbnails/auto%s?size=m", path), name));
                            }
                        }
                    }
                }
                else {
                	Toast.makeText(activity, errorString, Toast.LENGTH_SHORT).show();
                }
            }
            catch (JSONException e) {
                // A JSON error is only printed; the items parsed before it are still delivered
                // below.
                e.printStackTrace();
            }
            
            // The notification message is attached to the first successful result after the
            // preview was shown, and the flag is then cleared so it appears once.
            if (owner.previewShown) {
                result.setMessage(owner.getActivity().getString(R.string.drop_box_notification, owner.getActivity().getString(R.string.dropbox)));
                owner.previewShown = false;
            }
          
            
			result.setItems(items);
		    
		} else {
            result.setMessage(owner.getActivity().getString(R.string.please_try_again));
		}
		result.ready();
	}
}
