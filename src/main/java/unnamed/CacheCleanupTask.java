/*
 * Prunes an ApiRequestCache by deleting every entry whose isFresh() is false, while holding the
 * cache map's monitor.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

class CacheCleanupTask implements Runnable {
	final ApiRequestCache cache;
	
	CacheCleanupTask(ApiRequestCache cache) {
		super();
		this.cache = cache;
	}

	@Override
	public void run() {
		synchronized(ApiRequestCache.getCache(cache)){
			ApiRequestCache.getLog().info("Clearing outdated cache entries.");
			Iterator<Map.Entry<String, CacheEntry>> cacheIterator =
				ApiRequestCache.getCache(cache).entrySet().iterator();
			while(cacheIterator.hasNext()){
				if(!cacheIterator.next().getValue().isFresh()){
					// Removing through the iterator avoids the ConcurrentModificationException
					// that a direct map removal would cause.
					cacheIterator.remove();
				}
			}
		}
	}
}
