/*
 * Lets several callers share one bitmap fetch when they ask for the same URL at the same size.
 * load groups listeners under a key built from the URL hash and the requested dimensions, and only
 * the first listener for a key starts ImageLoader.fetch, bound to a QueueCallback for that key.
 * When the fetch finishes, the callback takes the key's list out of the map under the queue lock.
 * It then hands the same result, possibly null, to each waiting listener in the order they were
 * added.
 */
package unnamed;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BitmapRequestQueue {	
	private static final PrefixedLogger LOG = new PrefixedLogger(BitmapRequestQueue.class);
	
	public BitmapRequestQueue(Context context) {
		this.context = context;
		pendingCallbacks = new HashMap<String, List<BitmapLoadListener>>();
	}

	private Context context;
	private AbstractMap<String, List<BitmapLoadListener>> pendingCallbacks;
	
	/**
	 * The key is the URL hash plus a suffix such as "-300x200" for width 300 and height 200, so
	 * one URL at two sizes is fetched twice.
	 */
	private String buildKey(String url, int width, int height) {
		return ProductTypes.md5Hex(url) + "-" + width + "x" + height;
	}

	public void load(final String url, int width, int height, BitmapLoadListener l) {
		synchronized (this) {
			final String key = buildKey(url, width, height);
			LOG.info("Bitmap laod requested. Request:" + ProductTypes.identityHashString(key));
			List<BitmapLoadListener> list = pendingCallbacks.get(key);
			// The size is read before the add, so only the listener that finds no list or an empty
			// one starts a fetch; later callers just join the list and wait.
			int size = list == null ? 0 : list.size();
			if(list == null) {
				list = new ArrayList<BitmapLoadListener>(5);
				pendingCallbacks.put(key, list);
			}
			list.add(l);
			if(size == 0){
				ImageLoader.fetch(context, url, width, height, new QueueCallback(this, key));
			}
		}
	}
	
	static class QueueCallback implements BitmapLoadListener {
		
		private String key;
		private BitmapRequestQueue loader;

		public QueueCallback(BitmapRequestQueue loader, String key) {
			this.loader = loader;
			this.key = key;
		}

		@Override
		public void onBitmapLoaded(BitmapHolder bitmap) {
			// A failed download still reaches every listener, which receives null and must handle
			// it.
			if(bitmap == null) {
				LOG.debug("Bitmap download finished unsuccessfully.");
			} 
			
			LOG.info("Bitmap load finished " + (bitmap != null ? "successfully" : "unsuccessfully") +". Request:" + ProductTypes.identityHashString(key));
			synchronized(loader) {
				// Listeners run under the queue lock. The list is taken out of the map first, so the
				// next load for this key, also one from a listener, fetches again.
				List<BitmapLoadListener> list = loader.pendingCallbacks.remove(key);
				for(BitmapLoadListener l: list) {
					l.onBitmapLoaded(bitmap);
				}
				list.clear();
			}
		}
	}
}
