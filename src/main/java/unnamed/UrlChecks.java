package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

/**
 * Tells local photo addresses (a path, file:// or content://) from remote ones and finds their
 * files.
 */
public class UrlChecks {

    public static boolean isLocalUri(String url) {
        // A null url is not local; a bare path starting with a slash counts as local.
        return url != null && (url.startsWith("/") || url.startsWith("file://") || url.startsWith("content://"));
    }

    /**
     * The file behind a local address. A content address without a file of its own is copied to
     * the cache directory first; null when it cannot be read.
     */
    public static String getLocalPath(Context context, Uri uri) {
        // Every scheme other than content, file included, uses the path part directly.
        if (!"content".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        if (cursor != null) {
            try {
                // A missing row or a null column falls through to copying the content.
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    return cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        // Named by the MD5 of the uri, so the same content uri maps to the same cache file each
        // time.
        File copy = new File(context.getCacheDir(), ProductTypes.md5Hex(uri.toString()));
        try {
            ImageLoader.writeFile(copy, StreamUtil.readBytes(context.getContentResolver().openInputStream(uri)));
            return copy.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
