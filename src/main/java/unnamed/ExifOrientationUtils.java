package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Utility methods for working with EXIF orientation attributes of images.
 *
 * @see android.media.ExifInterface#ORIENTATION_NORMAL ExifInterface.ORIENTATION_NORMAL
 * @see android.media.ExifInterface#ORIENTATION_ROTATE_90 ExifInterface.ORIENTATION_ROTATE_90
 * @see android.media.ExifInterface#ORIENTATION_ROTATE_180 ExifInterface.ORIENTATION_ROTATE_180
 * @see android.media.ExifInterface#ORIENTATION_ROTATE_270 ExifInterface.ORIENTATION_ROTATE_270
 * @see android.media.ExifInterface#ORIENTATION_FLIP_HORIZONTAL ExifInterface.ORIENTATION_FLIP_HORIZONTAL
 * @see android.media.ExifInterface#ORIENTATION_FLIP_VERTICAL ExifInterface.ORIENTATION_FLIP_VERTICAL
 * @see android.media.ExifInterface#ORIENTATION_TRANSPOSE ExifInterface.ORIENTATION_TRANSPOSE
 * @see android.media.ExifInterface#ORIENTATION_TRANSVERSE ExifInterface.ORIENTATION_TRANSVERSE
 */
public class ExifOrientationUtils {
	/**
	 * Log tag for this class.
	 */
	private static final PrefixedLogger log = new PrefixedLogger(ExifOrientationUtils.class);

	/**
	 * Reads the ExifInterface attribute from the file.
	 *
	 * @param path The full path to the image file
	 * @return The ExifInterface attribute associated with the path parameter.
	 */
    public static int getExifOrientation(String path) {
        // An unreadable file counts as ORIENTATION_NORMAL, so callers never see an exception.
        try {
            ExifInterface exif = new ExifInterface(path);
            return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
            return ExifInterface.ORIENTATION_NORMAL;
        }
    }

	/**
	 * Rotates a Bitmap based on the ExifInterface orientation attribute.
	 *
	 * @param bitmap The bitmap to rotate.
	 * @param orientation The orientation to rotate to, as defined in ExifInterface.
	 * @return The rotated Bitmap.
	 *
	 * @see android.media.ExifInterface#ORIENTATION_NORMAL ExifInterface.ORIENTATION_NORMAL
	 * @see android.media.ExifInterface#ORIENTATION_ROTATE_90 ExifInterface.ORIENTATION_ROTATE_90
	 * @see android.media.ExifInterface#ORIENTATION_ROTATE_180 ExifInterface.ORIENTATION_ROTATE_180
	 * @see android.media.ExifInterface#ORIENTATION_ROTATE_270 ExifInterface.ORIENTATION_ROTATE_270
	 * @see android.media.ExifInterface#ORIENTATION_FLIP_HORIZONTAL ExifInterface.ORIENTATION_FLIP_HORIZONTAL
	 * @see android.media.ExifInterface#ORIENTATION_FLIP_VERTICAL ExifInterface.ORIENTATION_FLIP_VERTICAL
	 * @see android.media.ExifInterface#ORIENTATION_TRANSPOSE ExifInterface.ORIENTATION_TRANSPOSE
	 * @see android.media.ExifInterface#ORIENTATION_TRANSVERSE ExifInterface.ORIENTATION_TRANSVERSE
	 */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        // Returns the input unchanged for normal or unknown orientations, and also when an
        // OutOfMemoryError occurs.
        if(orientation == ExifInterface.ORIENTATION_NORMAL)
            return bitmap;
		Matrix matrix = new Matrix();
		switch(orientation){
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
				matrix.setScale(-1.0f, 1.0f);
				break;
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				// A 180 degree rotation followed by a horizontal mirror equals a vertical flip.
				matrix.setRotate(180.0f);
				matrix.postScale(-1.0f, 1.0f);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix.setRotate(180.0f);
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix.setRotate(90.0f);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				matrix.setRotate(-90.0f);
				break;
			case ExifInterface.ORIENTATION_TRANSPOSE:
				// A 90 degree rotation then a horizontal mirror gives the transpose; with -90 it
				// gives the transverse.
				matrix.setRotate(90.0f);
				matrix.postScale(-1.0f, 1.0f);
				break;
			case ExifInterface.ORIENTATION_TRANSVERSE:
				matrix.setRotate(-90.0f);
				matrix.postScale(-1.0f, 1.0f);
				break;
			default:
				return bitmap;
		}
		try {
			final Bitmap rotatedBitmap = Bitmap.createBitmap( bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			// On success the source bitmap is recycled, so callers must use only the returned
			// bitmap.
			bitmap.recycle();
			return rotatedBitmap;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return bitmap;
		}
	}

	/**
	 * Returns a matrix oriented a particular way based on an ExifInterface orientation.
	 *
	 * @param orientation The desired orientation of the Matrix, as defined in ExifInterface.
	 * @param width The width of the Bitmap that is to be transformed.
	 * @param height The height of the Bitmap that is to be transformed.
	 * @return The Matrix object that can be used by Bitmap.createBitmap()
	 *
	 * @see android.media.ExifInterface#ORIENTATION_NORMAL ExifInterface.ORIENTATION_NORMAL
	 * @see android.media.ExifInterface#ORIENTATION_ROTATE_90 ExifInterface.ORIENTATION_ROTATE_90
	 * @see android.media.ExifInterface#ORIENTATION_ROTATE_180 ExifInterface.ORIENTATION_ROTATE_180
	 * @see android.media.ExifInterface#ORIENTATION_ROTATE_270 ExifInterface.ORIENTATION_ROTATE_270
	 * @see android.media.ExifInterface#ORIENTATION_FLIP_HORIZONTAL ExifInterface.ORIENTATION_FLIP_HORIZONTAL
	 * @see android.media.ExifInterface#ORIENTATION_FLIP_VERTICAL ExifInterface.ORIENTATION_FLIP_VERTICAL
	 * @see android.media.ExifInterface#ORIENTATION_TRANSPOSE ExifInterface.ORIENTATION_TRANSPOSE
	 * @see android.media.ExifInterface#ORIENTATION_TRANSVERSE ExifInterface.ORIENTATION_TRANSVERSE
	 */
    public static Matrix getOrientationMatrix(int orientation, int width, int height) {
        // Unlike rotateBitmap, these matrices also translate the image back into the positive
        // quadrant. For example, ROTATE_90 maps the corner (0,height) to (-height,0), and the
        // height offset moves it back.
        Matrix matrix = new Matrix();
		switch (orientation) {
			case ExifInterface.ORIENTATION_NORMAL:
				break;
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
				// The shift is applied before mirroring, so x in [0,width] ends up in [0,width]
				// again.
				matrix.postTranslate(-width, 0);
				matrix.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix.postRotate(180);
				matrix.postTranslate(width, height);
				break;
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				matrix.postTranslate(0, -height);
				matrix.postScale(1, -1);
				break;
			case ExifInterface.ORIENTATION_TRANSPOSE:
				matrix.postScale(-1, 1);
				matrix.postRotate(-90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix.postRotate(90);
				matrix.postTranslate(height, 0);
				break;
			case ExifInterface.ORIENTATION_TRANSVERSE:
				matrix.postRotate(270);
				matrix.postScale(-1, 1);
				matrix.postTranslate(height, width);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				matrix.postRotate(270);
				matrix.postTranslate(0, width);
				break;
		}
        return matrix;
    }

	/**
	 * Returns whether a particular orientation would rotate a bitmap 90 degrees, as defined by ExifInterface constants.
	 *
	 * @param orientation The orientation to be evaluated.
	 * @return True if the orientation results in a 90-degree rotation
	 *
	 * @see ExifInterface#ORIENTATION_ROTATE_90
	 * @see ExifInterface#ORIENTATION_ROTATE_270
	 * @see ExifInterface#ORIENTATION_TRANSPOSE
	 * @see ExifInterface#ORIENTATION_TRANSVERSE
	 */
	public static boolean isRotated90(int orientation){
		// These orientations swap width and height, so callers should swap the output dimensions.
		switch(orientation){
			case ExifInterface.ORIENTATION_ROTATE_90:
			case ExifInterface.ORIENTATION_ROTATE_270:
			case ExifInterface.ORIENTATION_TRANSPOSE:
			case ExifInterface.ORIENTATION_TRANSVERSE:
			return true;
		}
		return false;
	}
}
