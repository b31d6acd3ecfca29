/*
 * Wraps BitmapFactory stream decoding so that a decode on an interrupted thread gives null instead
 * of a bitmap. Both overloads run the same check; the second passes padding and options through.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.InputStream;

public class BitmapDecoder {

	/**
	 * Returns {@code null} if the operation is not completed
	 */
	public static Bitmap decode(InputStream inputStream) {
		if (inputStream != null) {
			Thread thread = Thread.currentThread();
			// The flag is read both before and after decoding. isInterrupted does not clear it, so
			// callers still see the interrupt. A null stream, or one BitmapFactory cannot decode,
			// also gives null.
			boolean interruptedBefore = thread.isInterrupted();
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			boolean interrupted = thread.isInterrupted();
			if (interruptedBefore || interrupted) return null;

			return bitmap;
		}

		return null;
	}

	/**
	 * Returns {@code null} if the operation is not completed
	 */
	public static Bitmap decode(InputStream inputStream, Rect outPadding, BitmapFactory.Options options) {
		if (inputStream != null) {
			Thread thread = Thread.currentThread();
			boolean interruptedBefore = thread.isInterrupted();
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream, outPadding, options);
			boolean interrupted = thread.isInterrupted();
			if (interruptedBefore || interrupted) return null;

			return bitmap;
		}

		return null;
	}
}
