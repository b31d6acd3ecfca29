package print.io.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import unnamed.CacheKey;

/**
 * Image view that the image loader fills. It remembers the key of the image it waits for, so a
 * late result for an image it no longer shows is dropped, and it can hold a progress view that is
 * hidden once loading ends.
 */
public class MyImageView extends ImageView {

	/**
	 * Compared with the key of a finished load. A mismatch means the view was reused for another
	 * image.
	 */
	private CacheKey cacheKey;
	private View loadingView;

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CacheKey getCacheKey() {
		return cacheKey;
	}

	public void setCacheKey(CacheKey cacheKey) {
		this.cacheKey = cacheKey;
	}

	public View getLoadingView() {
		return loadingView;
	}

	public void setLoadingView(View loadingView) {
		this.loadingView = loadingView;
	}

	/**
	 * A loaded bitmap is shared through the cache, so an editor may recycle it while it is still
	 * shown here; such a bitmap is not drawn.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Drawing a recycled bitmap throws, so the view stays blank for this frame instead. Other
		// drawables, and bitmaps still alive, draw normally.
		if (getDrawable() instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
			if (bitmap != null && bitmap.isRecycled()) {
				return;
			}
		}
		super.onDraw(canvas);
	}
}
