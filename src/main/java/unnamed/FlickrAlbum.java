/*
 * Album that also carries a photoset id, which is filled in through the setter after no-argument
 * construction.
 */
package unnamed;

import print.io.photosource.defaultgenericimpl.items.Album;

class FlickrAlbum extends Album {

	protected String photosetId;
	
	public FlickrAlbum() {
	}
	
	public String getPhotosetId() {
	
		return photosetId;
	}

	public void setPhotosetId(String photosetId) {
	
		this.photosetId = photosetId;
	}

}
