/*
 * Album item that also carries its album id. One constructor takes only the id; the other also
 * fills the inherited title, thumbnail URL and photo count.
 */
package unnamed;

import print.io.photosource.defaultgenericimpl.items.Album;

/**
 * Represents a Photobucket photosource album.
 */
class PhotobucketAlbum extends Album {

	private String albumId;
	
	public PhotobucketAlbum(String albumId) {
		super();
		this.albumId = albumId;
	}
	
	public PhotobucketAlbum(String albumId, String title, String thumbnailUrl, int photosCount) {
		super();
		this.albumId = albumId;
		this.title = title;
		this.thumbnailUrl = thumbnailUrl;
		this.photosCount = photosCount;		
	}

	public String getAlbumId() {
		return albumId;
	}
	
}
