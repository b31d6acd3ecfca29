package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView.ScaleType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

import print.io.imageloader.MyImageView;
import print.io.photosource.PhotoSource;

/**
 * Loads images from http(s) URLs, local paths, file:// and content:// URIs, decoded to the size
 * asked for, through a memory cache and the disk cache ({@link BitmapLoader}). Images for a
 * {@link MyImageView} are set on the UI thread; bitmaps for {@link BitmapLoadListener}s are handed
 * over on the loading thread.
 */
public class ImageLoader {

	private static final PrefixedLogger LOG = new PrefixedLogger(ImageLoader.class);

	public interface ImageLoadCallback {
		void onImageLoaded(boolean success, BitmapHolder result);
	}

	/**
	 * Four daemon threads are shared by every load, so pending loads never keep the process alive.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ImageLoader");
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * Weak keys let a discarded view be collected along with its entry. The map is synchronized
	 * because UI and loader threads both use it.
	 */
	private static final Map<MyImageView, Future<?>> pendingLoads = Collections.synchronizedMap(new WeakHashMap<MyImageView, Future<?>>());

	// sized in kilobytes, an eighth of the heap
	private static final LruCache<CacheKey, BitmapHolder> cache = new LruCache<CacheKey, BitmapHolder>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(CacheKey key, BitmapHolder value) {
			return Math.max(1, value.getBitmap().getByteCount() / 1024);
		}
	};

	public static void loadImage(Context context, String url, MyImageView imageView, int placeholderResId, int maxSize,
			ImageLoadCallback callback) {
		loadImage(null, context, url, imageView, null, placeholderResId, null, maxSize, callback);
	}

	/**
	 * Shows the image in the view: at once when it is in memory, else the placeholder (if not 0)
	 * and the view's loading view until the image is loaded. A broken image leaves the placeholder.
	 */
	public static void loadImage(PhotoSource source, Context context, String url, MyImageView imageView,
			ScaleType placeholderScaleType, int placeholderResId, ScaleType scaleType, int maxSize,
			ImageLoadCallback callback) {
		// maxSize is used for both width and height, so one URL at two sizes makes two cache
		// entries.
		CacheKey key = new CacheKey(url, maxSize, maxSize);
		// Set first, so the view already names the new image before the previous load is
		// cancelled.
		synchronized (imageView) {
			imageView.setCacheKey(key);
		}
		Future<?> pending = pendingLoads.remove(imageView);
		if (pending != null) {
			// cancel(true) interrupts the earlier load for this view if it is still running.
			pending.cancel(true);
		}
		BitmapHolder cached = getCachedImage(key);
		if (cached != null) {
			if (scaleType != null) {
				imageView.setScaleType(scaleType);
			}
			imageView.setImageDrawable(cached);
			ProductTypes.setVisibilityByFlag(false, imageView.getLoadingView());
			if (callback != null) {
				callback.onImageLoaded(true, cached);
			}
			return;
		}
		// With placeholder 0 the view keeps its current drawable while loading.
		if (placeholderResId != 0) {
			if (placeholderScaleType != null) {
				imageView.setScaleType(placeholderScaleType);
			}
			imageView.setImageResource(placeholderResId);
		}
		ProductTypes.setVisibilityByFlag(true, imageView.getLoadingView());
		// The task keeps the application context, not the caller's.
		BitmapLoader.LoadThread task = new BitmapLoader.LoadThread(source, context.getApplicationContext(), url, imageView,
				scaleType, maxSize, maxSize, true, callback, key);
		// Wrapped in a FutureTask so the task knows its own future and pendingLoads can cancel it.
		FutureTask<Void> future = new FutureTask<Void>(task, null);
		task.setFuture(future);
		// Registered before execute, so the entry exists before the task starts.
		pendingLoads.put(imageView, future);
		executor.execute(future);
	}

	/**
	 * Loads a bitmap at most about maxSize wide and high (0: as it is), cached; the listener gets
	 * it, or null, on the loading thread.
	 */
	public static Future<?> loadBitmap(Context context, String url, int maxSize, BitmapLoadListener listener) {
		return executor.submit(new AsyncLoadTask(url, maxSize, context.getApplicationContext(), listener));
	}

	/**
	 * Loads a bitmap of about width x height without the caches; the listener gets it, or null, on
	 * the loading thread.
	 */
	public static Future<?> fetch(Context context, String url, int width, int height, BitmapLoadListener listener) {
		return executor.submit(new SyncLoadTask(context.getApplicationContext(), url, width, height, 0, listener));
	}

	static Map<MyImageView, Future<?>> getPendingLoads() {
		return pendingLoads;
	}

	static Handler getHandler() {
		// Returns a new Handler on each call, always bound to the main thread.
		return new Handler(Looper.getMainLooper());
	}

	static BitmapHolder getCachedImage(CacheKey key) {
		// A key whose getKey() is null is never looked up, so such images are never served from
		// memory.
		BitmapHolder holder = key.getKey() != null ? cache.get(key) : null;
		// A recycled bitmap cannot be drawn, so it is evicted and reported as a miss.
		if (holder != null && holder.getBitmap().isRecycled()) {
			cache.remove(key);
			return null;
		}
		return holder;
	}

	/**
	 * Stores the image in memory; null drops it.
	 */
	static void setCachedImage(CacheKey key, BitmapHolder holder) {
		if (key == null || key.getKey() == null) {
			return;
		}
		if (holder == null) {
			cache.remove(key);
		} else {
			cache.put(key, holder);
		}
	}

	/**
	 * Loads the image on the calling thread. With a key, the memory and disk caches are used and
	 * filled; without, neither is. Returns null when the image can't be had or the thread is
	 * interrupted.
	 */
	static BitmapHolder loadBitmap(PhotoSource source, Context context, String url, int width, int height, CacheKey key) {
		if (key != null) {
			BitmapHolder cached = getCachedImage(key);
			if (cached != null) {
				return cached;
			}
		}
		if (url == null) {
			return null;
		}
		try {
			byte[] data;
			String path = null;
			if (url.startsWith("http://") || url.startsWith("https://")) {
				// Only http(s) URLs loaded with a key use the disk cache.
				File file = key != null ? BitmapLoader.getInstance(context).getCacheFile(key) : null;
				if (file != null && file.exists()) {
					data = StreamUtil.readBytes(new FileInputStream(file));
				} else {
					data = StreamUtil.readBytes(source != null ? source.openConnectionForImageDownload(context, url).getInputStream()
							: new URL(url).openConnection().getInputStream());
					if (file != null) {
						writeFile(file, data);
					}
				}
				if (file != null && file.exists()) {
					path = file.getPath();
				}
			} else if (url.startsWith("content://")) {
				data = StreamUtil.readBytes(context.getContentResolver().openInputStream(Uri.parse(url)));
			} else {
				path = url.startsWith("file://") ? Uri.parse(url).getPath() : url;
				data = StreamUtil.readBytes(new FileInputStream(path));
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			// This bounds-only pass reads the dimensions without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int originalWidth = options.outWidth;
			// outWidth is not positive when the data is not a decodable image.
			if (originalWidth <= 0) {
				LOG.warn("Not an image: " + url);
				return null;
			}
			options.inSampleSize = sampleSize(originalWidth, options.outHeight, width, height);
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapDecoder.decode(new ByteArrayInputStream(data), null, options);
			if (bitmap == null) {
				return null;
			}
			int rotation = path != null ? toDegrees(ExifOrientationUtils.getExifOrientation(path)) : 0;
			BitmapHolder holder = new BitmapHolder(context.getResources(), bitmap, rotation,
					(float) bitmap.getWidth() / originalWidth);
			if (key != null) {
				setCachedImage(key, holder);
			}
			return holder;
		} catch (IOException e) {
			LOG.warn("Image could not be loaded: " + url + " (" + e + ")");
			return null;
		}
	}

	/**
	 * The largest power of two that keeps the image at least width x height (0: any size).
	 */
	private static int sampleSize(int imageWidth, int imageHeight, int width, int height) {
		int sampleSize = 1;
		if (width <= 0 && height <= 0) {
			return sampleSize;
		}
		// Doubles while half the current size still covers the target. For 4000x3000 to 1000x1000
		// this gives 2, because at 4 the height 750 falls short. A 0 target never limits its side.
		while (imageWidth / (sampleSize * 2) >= width && imageHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	private static int toDegrees(int exifOrientation) {
		switch (exifOrientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			// Flipped and transposed orientations also give 0.
			default:
				return 0;
		}
	}

	/**
	 * A write failure is only logged; the caller still uses the bytes it already holds.
	 */
	static void writeFile(File file, byte[] data) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			LOG.warn("Image could not be cached: " + file + " (" + e + ")");
		}
	}
}
