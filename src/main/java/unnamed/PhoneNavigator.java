/*
 * Supplies the device's image buckets and their photos to the generic navigator by querying the
 * MediaStore external images table. onLoadMedia is the entry point. A null folder asks for the
 * bucket list. Any other folder must be a TaggedAlbum, whose tag is the bucket id used to list
 * that bucket's photos. Both loaders close their cursor and return an empty result when the query
 * yields no cursor.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.DefaultLoadMediaResult;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceNavigator;
import print.io.photosource.defaultgenericimpl.items.Folder;
import print.io.photosource.defaultgenericimpl.items.Photo;
import print.io.photosource.impl.phone.PhonePhotoSource;

/**
 * Loads the albums (media store buckets) and photos stored on the device.
 */

public class PhoneNavigator extends DefaultPhotoSourceNavigator<PhonePhotoSource> {

    public PhoneNavigator(final PhonePhotoSource photoSource, final PhotoSourceNavigatorHolder photoSourceNavigatorHolder) {
        super(photoSource, photoSourceNavigatorHolder);
    }

    /**
     * Builds one album per distinct bucket id, counting how many rows fall in each bucket.
     */
    private DefaultPhotoSourceNavigator.LoadMediaResult loadBuckets() {
        List<Folder> albumList = new ArrayList<Folder>();
        Map<String, TaggedAlbum> buckets = new HashMap<String, TaggedAlbum>();
        Uri uri = Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{
                Media.BUCKET_ID,
                Media.BUCKET_DISPLAY_NAME,
                Media.DATA,
                Media.DATE_ADDED,
        };
        ContentResolver resolver = activity.getContentResolver();
        // Ascending DATE_ADDED order means the first row seen for a bucket is its oldest image, so
        // that row's DATA path is the one stored on the album.
        Cursor cursor = resolver.query(uri, projection, null, null, Media.DATE_ADDED + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String bucketId = cursor.getString(cursor.getColumnIndex(Media.BUCKET_ID));
                // The map keeps one album per bucket; albumList keeps them in first-seen order.
                // For example, rows with buckets A, B, A give albums A (count 2) and B (count 1).
                TaggedAlbum album = buckets.get(bucketId);
                if (album == null){
                    String bucketDisplayName = cursor.getString(cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME));
                    String data = cursor.getString(cursor.getColumnIndex(Media.DATA));
                    album = new TaggedAlbum(bucketId, bucketDisplayName, data);
                    album.incPhotosCount();
                    buckets.put(bucketId, album);
                    albumList.add(album);
                } else {
                    album.incPhotosCount();
                }
            }
            cursor.close();
        }
        return new DefaultLoadMediaResult(albumList);
    }

    /**
     * Lists the photos in one bucket, newest DATE_TAKEN first, skipping GIFs and rows without a
     * file path.
     */
    private DefaultPhotoSourceNavigator.LoadMediaResult loadBucketPhotos(final String bucketId) {
        List<Photo> photoList = new ArrayList<Photo>();
        Uri photosUri = Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
            Media._ID,
            Media.DATA,
            Media.BUCKET_DISPLAY_NAME,
            Media.MIME_TYPE
        };
        ContentResolver localContentResolver = activity.getContentResolver();
        String where = Media.BUCKET_ID + "==? AND " + Media.MIME_TYPE + "!=?";
        // Bound arguments fill the two ? placeholders in order: the bucket id, then the excluded
        // MIME type.
        String selectionArgs[] = {bucketId, "image/gif"};
        String sortOrder = Media.DATE_TAKEN + " DESC";
        Cursor cursor = localContentResolver.query(photosUri, projection, where, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Index 1 is Media.DATA, following the projection order above.
                String mediaPath = cursor.getString(1);
                if (mediaPath != null) {
                    // The file path serves as both the full image and the thumbnail source.
                    Photo photo = new Photo(mediaPath, mediaPath);
                    photoList.add(photo);
                }
            }
            cursor.close();
        }
        return new DefaultLoadMediaResult(photoList);
    }

    @Override
    protected LoadMediaResult onLoadMedia(Folder folder, int page, int pageSize) {
        Folder parentFolder = folder;
        if (parentFolder == null) {
            return loadBuckets();
        } else {
            return loadBucketPhotos(((TaggedAlbum)parentFolder).getTag());
        }
    }

}
