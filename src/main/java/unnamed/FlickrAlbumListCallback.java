/*
 * Turns a JSON photoset listing into album entries and hands them to an AsyncLoadMediaResult. On
 * success it parses the body and adds the entries in order: a "Photostream" album first when this
 * is page 0, then one album for each photoset that FlickrNavigator.parseAlbum turns into a
 * non-null result. On failure it sets a retry message instead. Either way, ready() is called last,
 * so the result is released only after its items or message are set.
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

class  FlickrAlbumListCallback implements FolderListCallback { final FlickrNavigator navigator;
        private final int pageNumber;
        private final AsyncLoadMediaResult mediaResult;
        private final int pageSize;

		FlickrAlbumListCallback(FlickrNavigator navigator, int pageNumber, AsyncLoadMediaResult mediaResult, int pageSize) {
			this.navigator=navigator;
			this.pageNumber = pageNumber;
			this.mediaResult = mediaResult;
			this.pageSize = pageSize;

		}

		public void onFolderListResult(boolean success, String responseBody) {
			if(success) {
				List subalbums = new ArrayList();
				
				if(pageNumber == 0) {
					//add the stream album as root
					subalbums.add(new Album(null, "Photostream"));
				}
				
				//convert JSON response to obj tree
				JSONObject responseJson;
				int photosetsCount = 0;
				try {
					responseJson = new JSONObject(responseBody);
					// A body without stat "ok", or without the photosets/photoset nesting, leaves
					// the list holding at most the Photostream entry and leaves the count at 0.
					if("ok".equals(responseJson.optString("stat"))) {
						JSONObject photosetsObj = responseJson.optJSONObject("photosets");
						if(photosetsObj != null) {
							JSONArray photosetsArray = photosetsObj.optJSONArray("photoset");
							if(photosetsArray != null) {
								photosetsCount = photosetsArray.length();
		                        for(int i=0; i<photosetsCount; i++){
		                        	JSONObject photosetObj = photosetsArray.optJSONObject(i);
		                        	if(photosetObj != null) {
			                        	FlickrAlbum a = FlickrNavigator.parseAlbum(navigator, photosetObj);
			                        	if(a!=null) {
			                        		subalbums.add(a);
			                        	}
		                        	}
		                        }
							}
						}
					}
				} catch (JSONException e) {
					// A JSON error is only logged; whatever was collected is still delivered
					// below, and photosetsCount keeps any value already reached.
					e.printStackTrace();
				}
				
				mediaResult.setItems(subalbums);
				// More pages are reported exactly when the raw photoset count equals the page
				// size. For example, pageSize 50 with 50 entries gives true and with 37 entries
				// gives false. The count is taken before parseAlbum filtering, and the added
				// Photostream entry is not counted.
				mediaResult.setHasMoreMedia(photosetsCount == pageSize);
				
			} else {
				mediaResult.setMessage(FlickrNavigator.getContext(navigator).getString(R.string.please_try_again));
			}
			mediaResult.ready();
		}
		
	};
