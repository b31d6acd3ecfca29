/*
 * Keeps a disk cache of bitmaps as PNG files named by cache key in the app's external BitmapCache
 * folder, and runs single image loads. A LoadThread loads a bitmap, then posts work to the
 * ImageLoader handler. That work applies the bitmap to a MyImageView only if the view still wants
 * that key, then reports to the callback. When a cancelled load used a cache request, it removes
 * that request's disk file and memory entry.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.Future;

import print.io.imageloader.MyImageView;
import print.io.photosource.PhotoSource;

public class BitmapLoader {

	private File cacheDir;
	
	/**
	 * The disk cache holds no state but its folder, so each call may make a new one.
	 */
	public static BitmapLoader getInstance(Context context) {
		return new BitmapLoader(context);
	}

	public BitmapLoader(Context context) {
		this.cacheDir = context.getExternalFilesDir("BitmapCache");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}
	
	public File getCacheFile(CacheKey key) {
		// The name is the key plus .png; deleteCacheFile builds the same path, so both must stay
		// in step.
		return new File(cacheDir, key.getKey() + ".png");
	}
	
	public void deleteCacheFile(CacheKey key) {
		new File(cacheDir, key.getKey() + ".png").delete();
	}

	static class LoadThread extends Thread {
		PhotoSource source;
		Context context;
		String key;
		ImageView.ScaleType scaleType;
		int width, height;
		boolean useRequest;
		ImageLoader.ImageLoadCallback callback;
		CacheKey request;
		MyImageView imageView;
		Future<?> future;
		
		public LoadThread(PhotoSource source, Context context, String key, MyImageView imageView, 
				ImageView.ScaleType scaleType, int width,
				int height, boolean useRequest,
				ImageLoader.ImageLoadCallback callback, CacheKey request) {
			super();
			this.source = source;
			this.context = context;
			this.key = key;
			this.imageView = imageView;
			this.scaleType = scaleType;
			this.width = width;
			this.height = height;
			this.useRequest = useRequest;
			this.callback = callback;
			this.request = request;
		}
		
		private boolean isCancelled() {
			// Thread.interrupted() tests and clears the current thread's flag, so only the first
			// check after an interrupt sees it.
			return interrupted();
		}

		protected void setFuture(Future<?> future) {
			this.future = future;
		}

		@Override
		public void run() {
			// Without useRequest no cache key reaches the loader, so a cancelled load has no cache
			// entry to remove.
			final BitmapHolder bitmap = ImageLoader.loadBitmap(source, context, key, width, height, useRequest ? request : null);
			if(isCancelled()) {
				if(useRequest) {
					BitmapLoader.getInstance(context).deleteCacheFile(request);
					ImageLoader.setCachedImage(request, null);
				}
				if (callback != null) {
					callback.onImageLoaded(false, null);
				}
				return;
			}
			Thread t = new Thread() {
				@Override
				public void run() {
					// Runs on the UI thread, so cancellation is read from this load's future.
					if(future.isCancelled()) {
						if(useRequest) {
							BitmapLoader.getInstance(context).deleteCacheFile(request);
							ImageLoader.setCachedImage(request, null);
						}
						if (callback != null) {
							callback.onImageLoaded(false, null);
						}
						return;
					}
					synchronized(imageView) {
						// A recycled view may now wait for another key. In that case the stale
						// bitmap is dropped and the callback is not called.
						if(!request.equals(imageView.getCacheKey())) {
							return;
						}
						if(bitmap != null) {
							if (scaleType != null) {
								imageView.setScaleType(scaleType);
							}
							imageView.setImageDrawable((Drawable) (Object) bitmap);
						}
						ProductTypes.setVisibilityByFlag(false, new View[] { imageView.getLoadingView() });
						// Removes the pending entry only if it still belongs to this load, so a
						// newer load queued for the same view stays tracked.
						if(ImageLoader.getPendingLoads().get(imageView) == future) {
							ImageLoader.getPendingLoads().remove(imageView);
						}
						if (callback != null) {
							// The callback gets true only when a bitmap was produced. With a null
							// bitmap the view keeps its current drawable.
							callback.onImageLoaded(bitmap != null, bitmap);
						}
					}
				}
			};
			ImageLoader.getHandler().post(t);
			try {
				t.join();
			} catch(InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Bundles a source, key and target size with the scale types for the image and its
	 * placeholder, and the placeholder's resource id.
	 */
	public static class LoadRequest {
		PhotoSource source;
		String key;
		ImageView.ScaleType scaleType;
		ImageView.ScaleType placeholderScaleType;
		int width;
		int height;
		int placeholderId;
		public LoadRequest(PhotoSource source, String key, ImageView.ScaleType placeholderScaleType, 
				int placeholderId, ImageView.ScaleType scaleType, int width, 
				int height) {
			super();
			this.source = source;
			this.key = key;
			this.placeholderScaleType = placeholderScaleType;
			this.placeholderId = placeholderId;
			this.scaleType = scaleType;
			this.width = width;
			this.height = height;
		}
	}

	public interface LoadCallback {
		void onLoaded(boolean success, BitmapHolder bmap);
	}

}
