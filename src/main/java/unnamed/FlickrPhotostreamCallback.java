/*
 * Turns a JSON photostream response into Photo items for an AsyncLoadMediaResult. On success it
 * reads photos.photo, converts each entry with FlickrNavigator.parsePhoto and keeps the non-null
 * results. On failure it sets a retry message. ready() is always the final call, after the items
 * or message are set.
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

class  FlickrPhotostreamCallback implements FolderListCallback { final FlickrNavigator navigator;
        private final AsyncLoadMediaResult mediaResult;
        private final int pageSize;

		FlickrPhotostreamCallback(FlickrNavigator navigator, AsyncLoadMediaResult mediaResult, int pageSize) {
			this.navigator=navigator;
			this.mediaResult = mediaResult;
			this.pageSize = pageSize;
		}

		public void onFolderListResult(boolean success, String responseBody) {
			if(success) {
				List photos = new ArrayList();
				
				//convert JSON response to obj tree
				JSONObject responseJson;
				int photoCount = 0;
				try {
					responseJson = new JSONObject(responseBody);
					// Without stat "ok" or the photos/photo nesting, an empty list is delivered,
					// photoCount stays 0 and hasMoreMedia is false.
					if("ok".equals(responseJson.optString("stat"))) {
						JSONObject photosResponse = responseJson.optJSONObject("photos");
						if(photosResponse != null) {
							JSONArray photoArray = photosResponse.optJSONArray("photo");
							if(photoArray != null) {
								photoCount = photoArray.length();
		                        for(int i=0; i<photoCount; i++){
		                        	JSONObject photoObj = photoArray.optJSONObject(i);
		                        	
		                        	// photoObj may be null for a non-object entry; it is passed on
		                        	// unchanged, and only a null Photo is dropped.
		                        	Photo p = FlickrNavigator.parsePhoto(navigator, photoObj);
		                        	if(p!=null) {
		                        		photos.add(p);
		                        	}
		                        }
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				mediaResult.setItems(photos);
				// The raw entry count decides paging, so a full page of 30 with pageSize 30
				// reports more media even if some entries failed to parse.
				mediaResult.setHasMoreMedia(photoCount == pageSize);
				
			} else {
				mediaResult.setMessage(FlickrNavigator.getContext(navigator).getString(R.string.please_try_again));
			}
			mediaResult.ready();
		}
		
	};
