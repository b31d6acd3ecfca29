package print.io.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.Layer.LayerType;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.beans.producttemplate.Space;

import unnamed.BitmapHolder;
import unnamed.BitmapLoadListener;
import unnamed.ImageLoader;
import unnamed.Logger;
import unnamed.StringUtils;
import unnamed.ProductTypes;

/**
 * Displays photos within a product template's space, applies design objects,
 * and presents the design previews.
 */
public class CustomizeProductView extends View {
	
	/**
	 * Callbacks the view pulls its gesture listeners from, and through which it reports load
	 * failures and requests redraws.
	 */
	public interface CustomizeProductViewListener {
		public void onLoadError();
		public void onRedraw();
		public DoubleTapListener getDoubleTapListener();
		public SingleTapListener getSingleTapListener();
		public OnTouchListener getTouchListener();
		public SwipeListener getSwipeListener();
	}
	
	/**
	 * Called when a double tap lands inside an image layer, with that layer's ID.
	 */
	public interface DoubleTapListener {
		public void onLayerDoubleTap(CustomizeProductView view, String layerId);
	}
	
	/**
	 * Called when a confirmed single tap lands inside an image layer, with that layer's ID.
	 */
	public interface SingleTapListener {
		public void onSingleTap(CustomizeProductView view, String layerId);
	}
	
	/**
	 * Horizontal flings. A fling to the right reports onSwipeRight and a fling to the left reports
	 * onSwipeLeft.
	 */
	public interface SwipeListener {
		public void onSwipeLeft();
		public void onSwipeRight();
	}
	
	// the maximum highlight alpha reached when fading in
	private static int maxAlpha = 64;

	private FragmentActivity fragmentActivity;
	private RelativeLayout rootLayout;
	private Space space;
	private float globalScale = 1;
	private int canvasWidth;
	private int canvasHeight;
	// -2 means that no color was selected
	private int selectedColor = -2;
	private int originX;
	private int originY;
	// the width in pixels of the screen
	private int screenWidth;
	
	// where to put the bitmaps when loaded
	private Bitmap backgroundBitmap;
	private Bitmap overlayBitmap;
	private Map<Layer, Bitmap> designBitmaps;

	// bitmap data which must be disposed
	private Canvas designCanvas;
	private Bitmap scaledBackground;
	private Bitmap scaledOverlay;
	
	// listeners supplied by the CustomizeProductViewListener
	private CustomizeProductViewListener listener;
	private DoubleTapListener doubleTapListener;
	private GestureDetector gestureDetector;
	private Paint borderPaint;
	private SingleTapListener singleTapListener;
	private Paint clearPaint;
	private SwipeListener swipeListener;
	private OnTouchListener touchListener;
	private int pendingRedraws;
	
	// highlight the selected layer
	private Paint highlightPaint;
	private Layer selectedLayer;
	private Layer highlightedLayer;
	
	/** highlight startup alpha */
	private int fadeAlpha;
		
	// allows getMeasuredHeight/Width() to stabilize
	private Runnable measureCheckTask = new Runnable() {
		
		@Override
		public void run() {
			// Skip the work when there is no space or the size has not changed since the last run.
			// This keeps repeated measure passes from rebuilding the bitmaps.
			if (space == null || (canvasWidth == getMeasuredWidth() && canvasHeight == getMeasuredHeight())) {
				return;
			}
			canvasWidth = getMeasuredWidth();
			canvasHeight = getMeasuredHeight();
			// A zero dimension would make Bitmap.createScaledBitmap fail, so wait for a real
			// layout pass.
			if (canvasWidth == 0 || canvasHeight == 0) {
				return;
			}
			// Waiting on the latch would block the UI thread, so wait on a worker and post the
			// bitmap work back to it.
			ProductTypes.startThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// If the images are not all loaded within 15 seconds, the bitmaps are
						// built from those that are. A space set since has its own pass.
						CountDownLatch imagesLatch = imagesLoadedLatch;
						imagesLatch.await(15, TimeUnit.SECONDS);
						if (imagesLatch == imagesLoadedLatch) {
							post(new Runnable() {
								
								@Override
								public void run() {
									createDesignBitmaps(canvasWidth, canvasHeight);
									// Emit one onRedraw for each createDesignBitmaps call counted
									// in pendingRedraws, then reset the count to zero.
									while (pendingRedraws > 0) {
										pendingRedraws--;
										listener.onRedraw();									
									}
								}
							});
						}
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			});
		}
	};
	private CountDownLatch imagesLoadedLatch;
	private CountDownLatch bitmapsReadyLatch;
	// a lock object for fading
	private Object lock = new Object();
	
	/**
	 * Creates an instance with a context and no other properties.
	 * @param context the context
	 */
	public CustomizeProductView(Context context) {
		this(context, null);
	}

	/**
	 * Creates an instance with a context and attributes.
	 * @param context
	 * @param attributes attributes to apply (may be null)
	 */
	public CustomizeProductView(Context context, AttributeSet attributes) {
		this(context, attributes, 0);
	}
	
	/**
	 * Creates an instance with context, attributes, and a style attribute.
	 * @param context
	 * @param attributes attributes to apply (may be null)
	 * @param styleAttribute the ID of an attribute in the the current theme (may be 0)
	 */
	public CustomizeProductView(Context context, AttributeSet attributes, int styleAttribute) {
		super(context, attributes, styleAttribute);
	}

	@SuppressLint("NewApi")
	private void createDesignBitmaps(int width, int height) {
		// Counted even when the size is zero, so a later successful pass still reports this
		// request.
		pendingRedraws++;
		if (width == 0 || height == 0) {
			return;
		}
		Log.i("CustomizeProductView", "createDesignBitmaps(" + width + ", " + height + ")");
		// background image, if present, legacy
		Bitmap destroyBackground = scaledBackground;
		if (backgroundBitmap != null) {
			scaledBackground = Bitmap.createScaledBitmap(backgroundBitmap, width, height, true);
			// Paints the selected product color over the freshly scaled background.
			createDesignCanvas(width, height);
		}
		else {
			scaledBackground = null;
			// Without one, the selected product color is painted on a blank canvas.
			if (selectedColor != -2) {
				createDesignCanvas(width, height);
			}
		}
		// destroy the old one
		if (destroyBackground != null) {
			destroyBackground.recycle();
		}
		
		// overlay image, if present, legacy
		Bitmap destroyOverlay = scaledOverlay;
		if (overlayBitmap != null) {
			scaledOverlay = Bitmap.createScaledBitmap(overlayBitmap, width, height, true);
		}
		else {
			scaledOverlay = null;
		}
		if (destroyOverlay != null) {
			destroyOverlay.recycle();			
		}

		// design images and layered backgrounds and overlays, new
		for (Layer layer : space.getLayers()) {
			Bitmap design = designBitmaps.get(layer);
			if (design != null) {
				layer.setContainer(new LayerImageContainer());
				// Every design bitmap is stretched to the full canvas, so the drawing offset in
				// onDraw is the layer's own x1/y1 times globalScale.
				layer.getContainer().bitmap = Bitmap.createScaledBitmap(design, width, height, true);
			}
		}
		
		// we have created the necessary bitmap(s)
		bitmapsReadyLatch.countDown();
		postInvalidate();
	}

	/**
	 * Each finished load, success or failure, counts down once. The last one to finish wakes the
	 * measure-check worker through the imagesLoadedLatch of the same reloadImages.
	 */
	private void onLoadCounted(CountDownLatch loadLatch, CountDownLatch imagesLatch) {
		loadLatch.countDown();
		if (loadLatch.getCount() == 0) {
			postInvalidate();
			imagesLatch.countDown();
		}
	}

	private void createDesignCanvas(int width, int height) {
		// Without a background image, use a blank ARGB canvas of the view's size for the color
		// fill.
		if (scaledBackground == null) {
			scaledBackground = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		designCanvas = new Canvas(scaledBackground);
		if (selectedColor != -2) {
			designCanvas.drawColor(selectedColor);
		}
		else {
			// This draws the bitmap onto its own canvas, so with no selected color the background
			// stays as it was.
			designCanvas.drawBitmap(scaledBackground, 0, 0, null);
		}
	}

	/**
	 * Starts loading every image the current space needs. The latches count the URLs so that
	 * scaling waits until all loads have reported back.
	 */
	private void reloadImages() {
		// reset from previous load
		if (bitmapsReadyLatch != null) {
			// Releases any postInvalidate retries still waiting on the previous load before the
			// latch is replaced.
			bitmapsReadyLatch.countDown();
		}
		bitmapsReadyLatch = new CountDownLatch(1);
		// Zero sizes force measureCheckTask to rebuild the bitmaps even if the measured size is
		// unchanged.
		canvasWidth = 0;
		canvasHeight = 0;
		backgroundBitmap = null;
		overlayBitmap = null;
		designBitmaps = null;
		// count the URLs that must be loaded: legacy design and overlay
		// and new design background(s) and overlay(s)
		int urlCount = 0;
		if (space != null) {
			// legacy images
			Layer layer = Layer.findByType(space.getLayers(), Layer.LayerType.DESIGN);
			if (layer != null) {
				if (StringUtils.isNotBlank(layer.getBackgroundImageUrl())) {
					urlCount++;
				}
				if (StringUtils.isNotBlank(layer.getOverlayImageUrl())) {
					urlCount++;
				}
			}
			// new images
			for (Layer designLayer : space.getLayers()) {
				if (designLayer.getType() != Layer.LayerType.DESIGN) {
					continue;
				}
				String overlayUrl = null;
				// A design layer contributes an image only when exactly one of its two URLs is
				// set. The legacy layer's background is already counted above, so it is excluded
				// here.
				if (StringUtils.isNotBlank(designLayer.getBackgroundImageUrl()) ^ StringUtils.isNotBlank(designLayer.getOverlayImageUrl())) {
					if (StringUtils.isNotBlank(designLayer.getBackgroundImageUrl())) {
						overlayUrl = designLayer.getBackgroundImageUrl();
						if (designLayer == layer) {
							overlayUrl = null;
						}
					}
					else {
						overlayUrl = designLayer.getOverlayImageUrl();
					}
				}
				if (overlayUrl != null) {
					urlCount++;
				}
			}
			// load from URL into bitmap field
			if (urlCount == 0) {
				// zero is a special case: nothing is awaited, so measuring builds the canvas and
				// requests the redraw at once
				designBitmaps = new HashMap<Layer, Bitmap>();
				imagesLoadedLatch = new CountDownLatch(0);
				listener.onLoadError();
			}
			else {
				final CountDownLatch loadLatch = new CountDownLatch(urlCount);
				final CountDownLatch imagesLatch = new CountDownLatch(1);
				imagesLoadedLatch = imagesLatch;
				// Here layer is non-null because urlCount > 0 while layer is null is impossible:
				// the loop counts only when a DESIGN layer exists, and findByType found one.
				if (StringUtils.isNotBlank(layer.getBackgroundImageUrl())) {
					ImageLoader.loadBitmap(getContext(), layer.getBackgroundImageUrl(), screenWidth, new BitmapLoadListener() {

						@Override
						public void onBitmapLoaded(BitmapHolder holder) {
							// A stale load from an earlier reloadImages is not stored.
							if (imagesLatch == imagesLoadedLatch) {
								backgroundBitmap = holder != null ? holder.getBitmap() : null;
							}
							if (holder == null) {
								Log.w("CustomizeProductView", "legacy background image download failed");
								listener.onLoadError();
							}
							onLoadCounted(loadLatch, imagesLatch);
						}
					});
				}
				if (StringUtils.isNotBlank(layer.getOverlayImageUrl())) {
					ImageLoader.loadBitmap(getContext(), layer.getOverlayImageUrl(), screenWidth, new BitmapLoadListener() {

						@Override
						public void onBitmapLoaded(BitmapHolder holder) {
							// A stale load from an earlier reloadImages is not stored.
							if (imagesLatch == imagesLoadedLatch) {
								overlayBitmap = holder != null ? holder.getBitmap() : null;
							}
							if (holder == null) {
								Log.w("CustomizeProductView", "legacy overlay image download failed");
								listener.onLoadError();
							}
							onLoadCounted(loadLatch, imagesLatch);
						}
					});
				}
				// new design images
				final Map<Layer, Bitmap> newDesignBitmaps = new HashMap<Layer, Bitmap>(space.getLayers().size());
				designBitmaps = newDesignBitmaps;
				for (final Layer designLayer : space.getLayers()) {
					// only design layers carry these images
					if (designLayer.getType() != Layer.LayerType.DESIGN) {
						continue;
					}
					// the layer's single image url
					String overlayUrl = null;
					if (StringUtils.isNotBlank(designLayer.getBackgroundImageUrl()) ^ StringUtils.isNotBlank(designLayer.getOverlayImageUrl())) {
						if (StringUtils.isNotBlank(designLayer.getBackgroundImageUrl())) {
							overlayUrl = designLayer.getBackgroundImageUrl();
							if (designLayer == layer) {
								overlayUrl = null;
							}
						}
						else {
							overlayUrl = designLayer.getOverlayImageUrl();
						}
					}
					if (overlayUrl != null) {
						ImageLoader.loadBitmap(getContext(), overlayUrl, screenWidth, new BitmapLoadListener() {

							@Override
							public void onBitmapLoaded(BitmapHolder holder) {
								if (holder != null) {
									// A stale load from an earlier reloadImages is recycled
									// instead of stored.
									if (newDesignBitmaps == designBitmaps) {
										Log.d("CustomizeProductView", "design layer image loaded; waiting for measuring...");
										// keep the unscaled bitmap until measuring scales it
										newDesignBitmaps.put(designLayer, holder.getBitmap());
									}
									else {
										if (holder.getBitmap() != null) {
											holder.getBitmap().recycle();
										}
									}
								}
								else {
									Log.w("CustomizeProductView", "design layer image download failed");
									listener.onLoadError();
								}
								onLoadCounted(loadLatch, imagesLatch);
							}
						});
					}
				}
			}
		}
	}
	
	/**
	 * Returns the ID of the layer at the given point or null if there is no layer 
	 * at the given point. This method considers only image layers.
	 * @param point the point
	 * @return the ID of the layer or null if none
	 */
	public String getLayerIdAt(PointF point) {
		String layerId = null;
		// The last matching image layer in list order wins when layers overlap.
		for (Layer layer : space.getLayers()) {
			if (layer.getType() != Layer.LayerType.IMAGE) {
				continue;
			}
			// Layer coordinates are in print units. Scaling and adding the view's window origin
			// makes them comparable with raw screen coordinates.
			float x1 = layer.getX1() * globalScale + originX;
			float x2 = layer.getX2() * globalScale + originX;
			float y1 = layer.getY1() * globalScale + originY;
			float y2 = layer.getY2() * globalScale + originY;
			if (x1 <= point.x && x2 >= point.x && y1 <= point.y && y2 >= point.y) {
				layerId = layer.getId();
			}
		}
		return layerId;
	}
	
	/**
	 * Clears any highlighted layer.
	 */
	public void clearHighlight() {
		highlightedLayer = null;
	}

	/**
	 * Associates this instance with an activity and layout.
	 * @param activity the new activity (may be null)
	 * @param layout the new layout (may be null)
	 */
	public void attachTo(FragmentActivity activity, RelativeLayout layout) {
		fragmentActivity = activity;
		rootLayout = layout;
		clearHighlight();
		clearSelection();
		// force complete redraws
		scaledBackground = null;
		canvasWidth = 0;
		canvasHeight = 0;
		screenWidth = ProductTypes.getScreenWidth(fragmentActivity);
	}
	
	/**
	 * Renders each image layer's photo at unscaled size into a new bitmap and appends it to the
	 * list. This blocks up to five minutes per layer, so it must not run on the UI thread.
	 */
	public void exportBitmaps(final List<Bitmap> bitmaps) {
		for (Layer layer : space.getLayers(Layer.LayerType.IMAGE)) {
			final LayerImageContainer container = layer.getContainer();
			if (container != null && container.bitmap != null) {
				// replace the translate only because the scale is based on our bitmap
				final Matrix matrix = new Matrix(container.matrix);
				float[] matrixValues = new float[9];
				container.matrix.getValues(matrixValues);
				// setTranslate replaces the whole matrix, so the copy ends up as a pure
				// translation. The on-screen offset is divided by the scale to get source pixels.
				// Example: with MSCALE_X 0.5 and MTRANS_X 40, the translation is 80.
				matrix.setScale(1, 1);
				matrix.setTranslate(
						matrixValues[Matrix.MTRANS_X] / matrixValues[Matrix.MSCALE_X],
						matrixValues[Matrix.MTRANS_Y] / matrixValues[Matrix.MSCALE_Y]);
				// create a bitmap equal to the size of the scaled one
				final Bitmap exported = Bitmap.createBitmap(
						(int) (container.bitmap.getWidth() / matrixValues[Matrix.MSCALE_X]),
						(int) (container.bitmap.getHeight() / matrixValues[Matrix.MSCALE_Y]),
						Bitmap.Config.ARGB_8888);
				final Canvas canvas = new Canvas(exported);
				final CountDownLatch latch = new CountDownLatch(1);
				ImageLoader.loadBitmap(getContext(), layer.getContainer().photoData.getImageUrl(), screenWidth, new BitmapLoadListener() {

					@Override
					public void onBitmapLoaded(BitmapHolder holder) {
						try {
							if (holder != null) {
								Bitmap bitmap = holder.getBitmap();
								canvas.drawBitmap(bitmap, matrix, null);
								bitmaps.add(exported);
							}
							else {
								Logger.error("CustomizeProductView", "exportBitmaps() Bitmap is null");
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						latch.countDown();
					}
				});
				// wait for each bitmap to be processed
				try {
					// On timeout the loop moves on. The bitmap is then added only if the callback
					// fires later.
					latch.await(5, TimeUnit.MINUTES);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sets a product's template space. Allows this object to
	 * load the product's images and prepare the document for display.
	 * @param space the template's space
	 * @param selectedColor the chosen product color
	 */
	public void setSpace(Space space, int selectedColor) {
		this.space = space;
		this.selectedColor = selectedColor;
		
		// set up gestures
		gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
			
			@Override
			public boolean onDown(MotionEvent e) {
				// Claims the down event only when no external touch listener exists. Otherwise a
				// false here lets the event reach that listener.
				if (touchListener == null) {
					return true;
				}
				return false;
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Only mostly horizontal flings count as swipes. Positive velocityX means movement
				// to the right.
				if (swipeListener != null && Math.abs(velocityX) > Math.abs(velocityY)) {
					if (velocityX > 0) {
						swipeListener.onSwipeRight();
					}
					else {
						swipeListener.onSwipeLeft();
					}
					return true;
				}
				return false;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {				
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}
			
			@Override
			public void onShowPress(MotionEvent e) {
			}
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
		});
		gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
			
			@Override
			public boolean onDoubleTap(final MotionEvent event) {
				final PointF point = new PointF();
				// Raw screen coordinates, matching the window-origin offset used by getLayerIdAt.
				point.x = event.getRawX();
				point.y = event.getRawY();
				final String layerId = getLayerIdAt(point);
				if (layerId != null && doubleTapListener != null) {
					doubleTapListener.onLayerDoubleTap(CustomizeProductView.this, layerId);
					return true;
				}
				return false;
			}
			
			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				// Consumes every event of the double-tap sequence so it does not reach
				// touchListener.
				return true;
			}
			
			@Override
			public boolean onSingleTapConfirmed(final MotionEvent event) {
				final PointF point = new PointF();
				point.x = event.getRawX();
				point.y = event.getRawY();
				final String layerId = getLayerIdAt(point);
				if (layerId != null && singleTapListener != null) {
					singleTapListener.onSingleTap(CustomizeProductView.this, layerId);
					return true;
				}
				return false;
			}
		});
		// set up painting parameters
		clearPaint = new Paint();
		clearPaint.setColorFilter(new PorterDuffColorFilter(Color.TRANSPARENT, PorterDuff.Mode.CLEAR));
		borderPaint = new Paint();
		borderPaint.setColor(Color.GRAY);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(3);
		// fadeAlpha starts at 0, so borders stay invisible until fadeIn runs.
		borderPaint.setAlpha(fadeAlpha);
		DashPathEffect dashEffect = new DashPathEffect(new float[] { 40, 40 }, 0);
		highlightPaint = new Paint();
		highlightPaint.setColor(Color.YELLOW);
		highlightPaint.setStyle(Paint.Style.STROKE);
		highlightPaint.setStrokeWidth(20);
		highlightPaint.setPathEffect(dashEffect);

		reloadImages();
		requestLayout();
	}

	public Layer getLayerAt(PointF point) {
		String layerId =
				getLayerIdAt(point);
		// layerId is null when no image layer is at the point. The result then depends on how
		// getLayerById treats null.
		return getSpace().getLayerById(layerId);
	}

	/**
	 * Clears the selected layer for editing purposes. Typically, you will call
	 * this after editing is complete.
	 * @see #setSelectedLayer(Layer)
	 */
	public void clearSelection() {
		selectedLayer = null;
		postInvalidate();
	}
	
	/**
	 * Gradually increases the highlight of each image layer in this document
	 * to maximum.
	 */
	public void fadeIn() {
		synchronized (this) {
			new Thread() {
				public void run() {
					// The shared lock keeps a fade-in and a fade-out from stepping alpha at the
					// same time. A second fade runs after the first releases the lock.
					synchronized (lock) {
						while (fadeAlpha < maxAlpha) {
							// Steps of 2 every 5 ms reach maxAlpha 64 in 32 steps, about 160 ms
							// plus drawing time.
							fadeAlpha = Math.min(2 + fadeAlpha, maxAlpha);
							postInvalidate();
							try {
								Thread.sleep(5);
							}
							catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}.start();
		}
	}
	
	/**
	 * Gradually decreases the highlight of each image layer in this file
	 * to transparent.
	 */
	public void fadeOut() {
		synchronized (this) {
			new Thread() {
				public void run() {
					synchronized (lock) {
						while (fadeAlpha > 0) {
							// Mirror of fadeIn. From 64 this takes 32 steps down to 0.
							fadeAlpha = Math.max(-2 + fadeAlpha, 0);
							postInvalidate();
							try {
								Thread.sleep(5);
							}
							catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}.start();
		}
	}
	
	@SuppressLint("NewApi")
	public void recycleBitmaps() {
		if (scaledBackground != null) {
			scaledBackground.recycle();
			scaledBackground = null;
		}
		if (scaledOverlay != null) {
			scaledOverlay.recycle();
			scaledOverlay = null;
		}
		if (designBitmaps != null) {
			// Design bitmaps are recycled only if still live, since a bitmap may already have been
			// recycled elsewhere.
			for (Layer layer : designBitmaps.keySet()) {
				Bitmap bitmap = designBitmaps.get(layer);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			designBitmaps.clear();
		}
		System.gc();
	}
	
	/**
	 * Returns the height of this view in pixels. This reflects changes in orientation and other
	 * dimension changes that may affect the canvas.
	 * @return the height in pixels
	 */
	public int getCanvasHeight() {
		return canvasHeight;
	}
	
	/**
	 * Returns the width of this view in pixels. This reflects changes in orientation and other
	 * dimension changes that may affect the canvas.  
	 * @return the width in pixels
	 */
	public int getCanvasWidth() {
		return canvasWidth;
	}

	/**
	 * Returns the activity given at creation.
	 * @return the activity or null if not set
	 */
	public FragmentActivity getFragmentActivity() {
		return fragmentActivity;
	}

	public float getGlobalScale() {
		return globalScale;
	}
	
	/**
	 * Returns the layer that will be rendered with highlighting when onDraw() is invoked.
	 * By default, the highlighted layer in a new document is null.
	 * @return the layer or null if the document has no highlighted layer
	 * @see #setHighlightedLayer(Layer)
	 */
	public Layer getHighlightedLayer() {
		return highlightedLayer;
	}
	
	/**
	 * Returns the root layout given at creation.
	 * @return the root layout or null if not set
	 */
	public RelativeLayout getRootLayout() {
		return rootLayout;
	}
	
	/**
	 * Returns the color of the product selected when editing began.
	 * @return the selected color
	 */
	public int getSelectedColor() {
		return selectedColor;
	}
	
	/**
	 * Returns the last selected layer. By default, there is no selected layer
	 * when this document is new.
	 * @return the selected layer or null if there is no such layer
	 * @see #setSelectedLayer(Layer)
	 */
	public Layer getSelectedLayer() {
		return selectedLayer;
	}

	/**
	 * Returns the current template space.
	 * @return the current template space.
	 */
	public Space getSpace() {
		return space;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (space == null) {
			return;
		}
		// we may not yet have loaded the images
		if (scaledBackground != null) {
			canvas.drawBitmap(scaledBackground, 0, 0, null);
		}
		
		for (int i = 0; i < space.getLayers().size(); i++) {
			
			Layer imageLayer = space.getLayers().get(i);
			LayerImageContainer container = imageLayer.getContainer();
			
			if (container != null && container.bitmap != null) {
				canvas.drawBitmap(imageLayer.getContainer().bitmap,
						(int) (imageLayer.getX1() * globalScale), 
						(int) (imageLayer.getY1() * globalScale), 
						null);
			}
			
			// render the image layer highlight, if relevant
			if (imageLayer == highlightedLayer) {
				// borderPaint is reset to gray stroke after this loop, so the green fill here does
				// not leak into the border drawing.
				borderPaint.setColor(Color.GREEN);
				borderPaint.setStyle(Paint.Style.FILL);
				borderPaint.setAlpha(fadeAlpha);
				canvas.drawRect(
						imageLayer.getX1() * globalScale,
						imageLayer.getY1() * globalScale,
						imageLayer.getX2() * globalScale,
						imageLayer.getY2() * globalScale,
						borderPaint);
			}
		}

		// legacy overlay image
		if (scaledOverlay != null) {
			canvas.drawBitmap(scaledOverlay, 0, 0, null);
		}

		// draw image layer borders
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(3);
		borderPaint.setColor(Color.GRAY);
		borderPaint.setAlpha(fadeAlpha);
		for (Layer imageLayer : space.getLayers()) {
			if (imageLayer.getType() == Layer.LayerType.IMAGE) {
				canvas.drawRect(imageLayer.getX1() * globalScale,
						imageLayer.getY1() * globalScale,
						imageLayer.getX2() * globalScale,
						imageLayer.getY2() * globalScale,
						borderPaint);
			}
		}
		// draw the overall border
		borderPaint.setStrokeWidth(5);
		// The stroke stays gray at the faded alpha. It is set before this rect and not changed.
		canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), borderPaint);
		
		// draw the selected layer, if any
		if (selectedLayer != null) {
			canvas.drawRect(
					selectedLayer.getX1() * globalScale,
					selectedLayer.getY1() * globalScale,
					selectedLayer.getX2() * globalScale,
					selectedLayer.getY2() * globalScale,
					highlightPaint);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		// honors the aspect ratio of size specified by layout settings
		if (space != null) {
			int widthRes = space.getPrintWidth();
			int heightRes = space.getPrintHeight();
			// the size available to draw the canvas
			int availableWidth = widthSize - getPaddingLeft() - getPaddingRight();
			int availableHeight = heightSize - getPaddingTop() - getPaddingBottom();
			// reduce the totalSize to our ideal aspect ratio, using the constraints passed to this method
			float idealRatio = (float) widthRes / heightRes;
			float actualRatio = (float) availableWidth / availableHeight;
			if (idealRatio > actualRatio) {
				// The available size will have unused space vertically 
				// but the specified height must be used
				availableHeight = (int) Math.ceil(availableWidth / idealRatio);
			}
			else {
				// The available size will have unused space horizontally
				// but the specified width must be used
				availableWidth = (int) Math.ceil(availableHeight * idealRatio);				
			}
			// the scale is the same in both axes
			globalScale = availableWidth / (float) widthRes;
			space.setGlobalScale(globalScale);
			widthSize = availableWidth;
			heightSize = availableHeight;
		}
		setMeasuredDimension(widthSize, heightSize);
		// trigger measure-check to regenerate our bitmaps
		removeCallbacks(measureCheckTask);
		// Debounces measuring. Only the last measure within 300 ms triggers a bitmap rebuild.
		postDelayed(measureCheckTask, 300);
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			// selectedLayer must be Parcelable for the save in onSaveInstanceState.
			selectedLayer = bundle.getParcelable("SELECTED_LAYER");
			state = bundle.getParcelable("PARENT_INSTANCE_STATE");
		}
		super.onRestoreInstanceState(state);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("PARENT_INSTANCE_STATE", super.onSaveInstanceState());
		bundle.putParcelable("SELECTED_LAYER", selectedLayer);
		return bundle;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// update the locations
		int[] xy = new int[2];
		getLocationInWindow(xy);
		// Window position, used to convert raw touch coordinates into layer hits.
		originX = xy[0];
		originY = xy[1];
	}
	
	@SuppressLint({ "ClickableViewAccessibility", "NewApi" })
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector != null) {
			if (gestureDetector.onTouchEvent(event)) {
				return true;
			}
			else if (touchListener != null) {
				// Events reach touchListener only when the gesture detector did not consume them.
				return touchListener.onTouch(CustomizeProductView.this, event);
			}
		}
		return false;
	}
	
	@Override
	public void postInvalidate() {
		// While bitmaps are being rebuilt, retry every 500 ms instead of drawing half-built state.
		if (bitmapsReadyLatch == null || bitmapsReadyLatch.getCount() == 0) {
			super.postInvalidate();
		}
		else {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					postInvalidate();
				}
			}, 500);
		}
	}

	public void setCustomizeProductViewListener(CustomizeProductViewListener listener) {
		this.listener = listener;
		// The sub-listeners are fetched once, so changes the listener makes later are not seen
		// until this is called again.
		if (listener != null) {
			doubleTapListener = listener.getDoubleTapListener();
			singleTapListener = listener.getSingleTapListener();
			touchListener = listener.getTouchListener();
			swipeListener = listener.getSwipeListener();
		}
		else {
			doubleTapListener = null;
			singleTapListener = null;
			touchListener = null;
			swipeListener = null;
		}
	}
	
	/**
	 * Sets the layer that can be highlighted.
	 * @param highlightedLayer the highlighted layer or null for none
	 * @see #getHighlightedLayer()
	 */
	public void setHighlightedLayer(Layer highlightedLayer) {
		this.highlightedLayer = highlightedLayer;
	}
	
	/**
	 * Sets the layer that is selected in this document. By default, there is no
	 * selected layer when this document is new.
	 * @param selectedLayer the selected layer or null for none
	 * @see #getSelectedLayer()
	 */
	public void setSelectedLayer(Layer selectedLayer) {
		this.selectedLayer = selectedLayer;
		
		postInvalidate();
	}
}
