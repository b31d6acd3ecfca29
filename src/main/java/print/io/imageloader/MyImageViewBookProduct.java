package print.io.imageloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import print.io.beans.producttemplate.Layer;

import unnamed.PhotoDoubleTapListener;

/**
 * Image view of one print of a print set; it holds the template layer it shows, and a double tap
 * on it is handed to the listener with the view.
 */
public class MyImageViewBookProduct extends MyImageView {

	private Layer layer;

	public MyImageViewBookProduct(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Layer getLayer() {
		return layer;
	}

	public void setLayer(Layer layer) {
		this.layer = layer;
	}

	/**
	 * Each call replaces the view's touch listener, so only the last listener given is told.
	 */
	public void setOnDoubleTapListener(final PhotoDoubleTapListener listener) {
		final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// The detector must claim the down event. Otherwise no further events of the
				// gesture arrive and a double tap is never seen.
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				listener.onDoubleTap(MyImageViewBookProduct.this);
				return true;
			}
		}, new Handler(Looper.getMainLooper()));
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
	}
}
