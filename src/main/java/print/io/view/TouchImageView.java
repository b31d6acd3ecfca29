package print.io.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;

/**
 * Crop and rotate editor for the photo of one image layer. The layer's frame is shown in the
 * middle of the view over the product colour; the photo is moved with one finger, zoomed with two
 * and turned by quarter turns, and always covers the whole frame.
 * <p>
 * Like {@link CustomizeProductView}, it works in frame pixels (the layer's print size times the
 * canvas scale); the photo matrix maps the loaded bitmap into the frame. The bitmap is loaded at
 * the size {@link Layer} loads it at, so the layer's matrix applies to it as it is.
 */
public class TouchImageView extends View {

	/**
	 * Fraction of the view left empty on each side of the frame: with 0.1 the frame spans at most
	 * 80% of the width or height.
	 */
	private static final float MARGIN = 0.1f;

	private final Paint photoPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint dimPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint framePaint = new Paint();
	private final ScaleGestureDetector scaleDetector;

	private Layer layer;
	private Bitmap bitmap;
	/**
	 * -2 means no product colour; white is drawn instead.
	 */
	private int selectedColor = -2;
	private boolean keepAspect;
	private boolean enabledForEditing;

	private float frameWidth;
	private float frameHeight;
	/** Maps the given bitmap into the frame. */
	private final Matrix photoMatrix = new Matrix();
	/** Maps the frame onto the view. */
	private final Matrix displayMatrix = new Matrix();

	private float lastX;
	private float lastY;
	/**
	 * Set to -1 when one finger lifts, so the next event never matches the pointer count and
	 * movement restarts from that point.
	 */
	private int activePointers;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 90 of 255, about 35% opaque, for the part of the photo outside the frame.
		dimPaint.setAlpha(90);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(3);
		framePaint.setColor(Color.WHITE);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The focus is in view pixels, while photoMatrix works in frame pixels.
				float[] focus = toFrame(detector.getFocusX(), detector.getFocusY());
				// The lock is needed because the rotate task may change the matrix from another
				// thread.
				synchronized (photoMatrix) {
					photoMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), focus[0], focus[1]);
					constrain();
				}
				invalidate();
				return true;
			}
		});
	}

	/**
	 * Starts editing a layer.
	 *
	 * @param layer The layer; its size and container (photo, matrix) are read.
	 * @param bitmap The photo, as decoded (not yet turned by the EXIF rotation).
	 * @param rotation The EXIF rotation of the photo in degrees.
	 * @param scale The canvas scale: frame pixels per print unit.
	 * @param keepAspect True to fit the whole photo in the frame instead of covering it.
	 * @param selectedColor The product colour shown behind the photo, -2 for none.
	 */
	public void setLayer(Layer layer, Bitmap bitmap, int rotation, float scale, boolean keepAspect, int selectedColor) {
		this.layer = layer;
		this.bitmap = bitmap;
		this.keepAspect = keepAspect;
		this.selectedColor = selectedColor;
		// Example: a layer 4 print units wide at scale 100 gives a frame 400 pixels wide.
		frameWidth = (layer.getX2() - layer.getX1()) * scale;
		frameHeight = (layer.getY2() - layer.getY1()) * scale;

		LayerImageContainer container = layer.getContainer();
		synchronized (photoMatrix) {
			// An identity matrix counts as no saved crop, so a fresh centre crop is made instead.
			if (container != null && !container.matrix.isIdentity()) {
				photoMatrix.set(container.matrix);
			} else {
				photoMatrix.reset();
				// Order matters: centre the bitmap on the frame, turn it about the frame's centre,
				// then scale about the same point. Example: a 600x400 photo in a 300x300 frame is
				// moved by (-150, -50) and turned 90 degrees to 400x600; cover = max(300/400,
				// 300/600) = 0.75, giving 300x450.
				photoMatrix.postTranslate((frameWidth - bitmap.getWidth()) / 2f, (frameHeight - bitmap.getHeight()) / 2f);
				photoMatrix.postRotate(rotation, frameWidth / 2f, frameHeight / 2f);
				// centre crop: the turned photo scaled to just cover (or fit) the frame
				RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
				photoMatrix.mapRect(bounds);
				float cover = keepAspect ? Math.min(frameWidth / bounds.width(), frameHeight / bounds.height())
						: Math.max(frameWidth / bounds.width(), frameHeight / bounds.height());
				photoMatrix.postScale(cover, cover, frameWidth / 2f, frameHeight / 2f);
			}
			// A saved matrix is constrained too, so it obeys the current frame size.
			constrain();
		}
		invalidate();
	}

	public void setEnabledForEditing(boolean enabled) {
		enabledForEditing = enabled;
	}

	/**
	 * Returns the edited container: the layer's photo, the matrix that puts it into the frame (at
	 * the container's decode scale), and the frame-sized image the product canvas draws.
	 */
	public LayerImageContainer getCroppedContainer() {
		LayerImageContainer container = new LayerImageContainer();
		if (layer.getContainer() != null) {
			container.photoData = layer.getContainer().photoData;
			container.bitmapManagerScale = layer.getContainer().bitmapManagerScale;
		}
		Matrix matrix = new Matrix();
		synchronized (photoMatrix) {
			matrix.set(photoMatrix);
		}
		// Both sizes are kept at least 1, because createBitmap rejects a zero width or height.
		container.bitmap = Bitmap.createBitmap(Math.max(1, Math.round(frameWidth)), Math.max(1, Math.round(frameHeight)), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(container.bitmap);
		// Uses the same background as onDraw, so the saved image matches what the editor showed.
		canvas.drawColor(selectedColor != -2 ? selectedColor : Color.WHITE);
		canvas.drawBitmap(bitmap, matrix, photoPaint);
		container.matrix = matrix;
		return container;
	}

	/**
	 * Returns a task that turns the photo a quarter turn clockwise around the frame's centre. It
	 * may run on any thread.
	 */
	public Runnable createRotateTask() {
		return new Runnable() {
			@Override
			public void run() {
				synchronized (photoMatrix) {
					// The turn can leave a gap at the frame's edge, which constrain then closes.
					// postInvalidate is used because this may run off the UI thread.
					photoMatrix.postRotate(90, frameWidth / 2f, frameHeight / 2f);
					constrain();
				}
				postInvalidate();
			}
		};
	}

	/**
	 * Scales the photo up (or down, when fitting) to the frame and moves it so that it covers the
	 * frame, or lies inside it when the aspect is kept. Callers hold the matrix lock.
	 */
	private void constrain() {
		RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		photoMatrix.mapRect(bounds);
		float cover = Math.max(frameWidth / bounds.width(), frameHeight / bounds.height());
		float fit = Math.min(frameWidth / bounds.width(), frameHeight / bounds.height());
		// When the aspect is kept, the photo only shrinks, and only while it is too big. Otherwise
		// it only grows. Example: bounds of 200x450 in a 300x300 frame give cover = 1.5, making it
		// 300x675.
		float factor = keepAspect ? Math.min(1, fit) : Math.max(1, cover);
		if (factor != 1) {
			// Scaled about the photo's own centre so it stays where the user put it; the shift
			// below then fixes the edges.
			photoMatrix.postScale(factor, factor, bounds.centerX(), bounds.centerY());
			bounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
			photoMatrix.mapRect(bounds);
		}
		photoMatrix.postTranslate(shift(bounds.left, bounds.right, frameWidth), shift(bounds.top, bounds.bottom, frameHeight));
	}

	/**
	 * The move along one axis that brings [start, end] over [0, size] (or inside it).
	 */
	private float shift(float start, float end, float size) {
		// A span at least as long as size gets an inner edge pushed out to the frame edge, e.g.
		// [20, 520] in 300 moves by -20. A shorter span gets an outer edge pulled in, e.g. start
		// -10 moves by 10.
		if (end - start >= size) {
			return start > 0 ? -start : (end < size ? size - end : 0);
		}
		return start < 0 ? -start : (end > size ? size - end : 0);
	}

	private float[] toFrame(float x, float y) {
		Matrix inverse = new Matrix();
		displayMatrix.invert(inverse);
		float[] point = { x, y };
		inverse.mapPoints(point);
		return point;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.DKGRAY);
		// There is nothing to draw before a layer is set or before layout, and drawing a recycled
		// bitmap throws.
		if (layer == null || bitmap == null || bitmap.isRecycled() || getWidth() == 0) {
			return;
		}
		// Example: a 1000x800 view and a 400x300 frame give min(800/400, 640/300) = 2.
		float display = Math.min(getWidth() * (1 - 2 * MARGIN) / frameWidth, getHeight() * (1 - 2 * MARGIN) / frameHeight);
		displayMatrix.setScale(display, display);
		displayMatrix.postTranslate((getWidth() - frameWidth * display) / 2f, (getHeight() - frameHeight * display) / 2f);

		Matrix matrix = new Matrix();
		synchronized (photoMatrix) {
			matrix.set(photoMatrix);
		}
		// Photo to frame first, then frame to view.
		matrix.postConcat(displayMatrix);
		RectF frame = new RectF(0, 0, frameWidth, frameHeight);
		displayMatrix.mapRect(frame);

		// the whole photo dimmed, then the part inside the frame over the product colour
		canvas.drawBitmap(bitmap, matrix, dimPaint);
		canvas.save();
		// Only the part inside the frame is drawn at full opacity.
		canvas.clipRect(frame);
		canvas.drawColor(selectedColor != -2 ? selectedColor : Color.WHITE);
		canvas.drawBitmap(bitmap, matrix, photoPaint);
		canvas.restore();
		canvas.drawRect(frame, framePaint);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the touch to the parent.
		if (!enabledForEditing || layer == null) {
			return false;
		}
		// The scale detector sees every event first, so isInProgress below is current.
		scaleDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || event.getPointerCount() != activePointers) {
			// a new gesture or a finger more or less: start moving from here
			activePointers = event.getPointerCount();
			lastX = event.getX();
			lastY = event.getY();
		} else if (action == MotionEvent.ACTION_MOVE && activePointers == 1 && !scaleDetector.isInProgress()) {
			float[] values = new float[9];
			displayMatrix.getValues(values);
			synchronized (photoMatrix) {
				// Dividing by the display scale turns view pixels into frame pixels: at scale 2, a
				// 10-pixel drag moves the photo 5.
				photoMatrix.postTranslate((event.getX() - lastX) / values[Matrix.MSCALE_X], (event.getY() - lastY) / values[Matrix.MSCALE_Y]);
				constrain();
			}
			lastX = event.getX();
			lastY = event.getY();
			invalidate();
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Cleared so the next gesture starts afresh.
			activePointers = 0;
		} else if (action == MotionEvent.ACTION_POINTER_UP) {
			activePointers = -1;
		}
		return true;
	}
}
