/*
 * Album built from one Graph API album entry. It keeps the album id and the entry's cover_photo
 * value, which AlbumPageCallback uses as the graph path of the thumbnail request. Its nested
 * ThumbnailCallback fills in the thumbnail URL from that response's "picture" field.
 */
package unnamed;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONException;

import print.io.photosource.defaultgenericimpl.items.Album;

class FacebookAlbum extends Album {
	private String id;
	private String coverUrl;
	
	public FacebookAlbum(String id, String coverUrl, String title, int photosCount) {
		super();
		this.id = id;
		this.coverUrl = coverUrl;
		this.title = title;
		this.photosCount = photosCount;
	}
	
	public String getId() {
		return id;
	}
	public String getCoverUrl() {
		return coverUrl;
	}
	
	static class ThumbnailCallback implements GraphRequest.Callback {
		private FacebookAlbum album;
		
		public ThumbnailCallback(FacebookAlbum album) {
			this.album = album;
		}

		@Override
		public void onCompleted(GraphResponse response) {
			if (response != null) {
				try {
					album.setThumbnailUrl(response.getJSONObject().getString("picture"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
