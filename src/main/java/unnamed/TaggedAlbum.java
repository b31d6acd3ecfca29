/*
 * Album that also keeps a tag, fixed at construction, and passes id, title and 0 to its
 * superclass.
 */
package unnamed;

import print.io.photosource.defaultgenericimpl.items.Album;

class TaggedAlbum extends Album {

	private String tag;

	public TaggedAlbum(String tag, String title, String id) {
		super(id, title, 0);
		this.tag = tag;
	}
	
	public String getTag() {
	
		return tag;
	}
}
