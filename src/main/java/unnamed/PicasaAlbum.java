/*
 * Album item that carries an extra album id, set through its setter after construction.
 */
package unnamed;

import print.io.photosource.defaultgenericimpl.items.Album;

class PicasaAlbum extends Album {
    private String albumId;

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(final String id) {
        albumId = id;
    }

    public PicasaAlbum() {
        super();
    }
}
