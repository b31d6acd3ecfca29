/*
 * Builds the listing from the host app's image URI list on each call, wrapping every URI in a
 * Photo without reading the network or any file.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import print.io.PIO;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.DefaultLoadMediaResult;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceNavigator;
import print.io.photosource.defaultgenericimpl.items.Folder;
import print.io.photosource.defaultgenericimpl.items.Photo;
import print.io.photosource.impl.preselected.PreselectedPhotoSource;

/**
 * Lists the photos the host app passed in (PIOConfig.setImageUris), in the order given.
 */
public class PreselectedPhotoNavigator extends DefaultPhotoSourceNavigator<PreselectedPhotoSource> {

    public PreselectedPhotoNavigator(PreselectedPhotoSource photoSource, PhotoSourceNavigatorHolder holder) {
        super(photoSource, holder);
    }

    @Override
    protected LoadMediaResult onLoadMedia(Folder folder, int start, int count) {
        List<Photo> photos = new ArrayList<Photo>();
        // start and count are not applied: each call returns the whole list, and a null URI list
        // gives an empty one.
        if (PIO.getConfig().getImageUris() != null) {
            for (String uri : PIO.getConfig().getImageUris()) {
                // The URI string is passed as both Photo arguments.
                photos.add(new Photo(uri, uri));
            }
        }
        return new DefaultLoadMediaResult(photos);
    }
}
