package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap made by the image loader. The bitmap is kept as decoded; the rotation its EXIF data
 * asks for (in degrees) and the scale it was decoded at (decoded size / original size) travel with
 * it, so editors can place the photo themselves. Drawn as a drawable, it shows upright.
 */
public class BitmapHolder extends BitmapDrawable {

	private final int rotation;
	private final float scale;

	public BitmapHolder(Resources resources, Bitmap bitmap, int rotation, float scale) {
		super(resources, bitmap);
		this.rotation = rotation;
		this.scale = scale;
	}

	public int getRotation() {
		return rotation;
	}

	public float getScale() {
		return scale;
	}

	private boolean isSideways() {
		// 90, 270 and -90 are sideways; 0 and 180 keep width and height.
		return rotation % 180 != 0;
	}

	@Override
	public int getIntrinsicWidth() {
		// The reported size is the upright one. A 400x300 bitmap with rotation 90 reports a width
		// of 300 and a height of 400.
		return isSideways() ? super.getIntrinsicHeight() : super.getIntrinsicWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return isSideways() ? super.getIntrinsicWidth() : super.getIntrinsicHeight();
	}

	@Override
	public void draw(Canvas canvas) {
		if (rotation == 0) {
			super.draw(canvas);
			return;
		}
		// the bitmap is drawn into the bounds turned back, then the canvas turns it upright
		RectF bounds = new RectF(getBounds());
		RectF target = new RectF(bounds);
		if (isSideways()) {
			// A sideways target swaps width and height about the same centre. Bounds of 300x400
			// give a 400x300 target, and the turn fits it back into the bounds.
			target.set(bounds.centerX() - bounds.height() / 2, bounds.centerY() - bounds.width() / 2,
					bounds.centerX() + bounds.height() / 2, bounds.centerY() + bounds.width() / 2);
		}
		// save and restore keep the rotation from affecting later drawing on this canvas.
		canvas.save();
		canvas.rotate(rotation, bounds.centerX(), bounds.centerY());
		canvas.drawBitmap(getBitmap(), null, target, getPaint());
		canvas.restore();
	}
}
