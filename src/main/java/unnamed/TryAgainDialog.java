/*
 * Dialog with try-again and cancel buttons that reports the choice to an optional Listener. Each
 * button dismisses the dialog before calling the listener, and cancelling the dialog by other
 * means also reaches listener.onCancel. ImageRequest and ImageLoadCallback are nested here: a
 * plain holder for an image request's source, cache key, scale types, type and size limits, and a
 * callback for success with the loaded bitmap.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView.ScaleType;

import print.io.R;
import print.io.photosource.PhotoSource;

public class TryAgainDialog extends BaseDialog implements OnClickListener {
	private Listener listener;
	private void notifyTryAgain() {
		// Dismissed before notifying, so the dialog is gone when the listener runs.
		dismiss();
		if (listener != null) {
			listener.onTryAgain();
		}
	}

	private void notifyCancel() {
		dismiss();
		if (listener != null) {
			listener.onCancel();
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.dialog_try_again, container);
	}

	public static class ImageRequest {
		PhotoSource photoSource;
		String cacheKey;
		ScaleType scaleType;
		int type;
		ScaleType loadingScaleType;
		int maxWidth;
		int maxHeight;

		public ImageRequest(PhotoSource photoSource, String cacheKey, ScaleType scaleType, int type, ScaleType loadingScaleType, int maxWidth, int maxHeight) {
			this.photoSource = photoSource;
			this.cacheKey = cacheKey;
			this.scaleType = scaleType;
			this.type = type;
			this.loadingScaleType = loadingScaleType;
			this.maxWidth = maxWidth;
			this.maxHeight = maxHeight;
		}

	}

	public interface ImageLoadCallback {
		void onImageLoaded(boolean success, BitmapHolder bitmap);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);

		if (listener != null) {
			listener.onCancel();
		}
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}


	public interface Listener {
		void onTryAgain();

		void onCancel();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Clicks from other views are ignored.
		if (id == R.id.button_try_again) {
			notifyTryAgain();
		} else if (id == R.id.button_cancel) {
			notifyCancel();
			return;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The content view must hold both button ids, or findViewById returns null here.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		v.findViewById(R.id.button_try_again).setOnClickListener(this);
		v.findViewById(R.id.button_cancel).setOnClickListener(this);
		return v;
	}
}
