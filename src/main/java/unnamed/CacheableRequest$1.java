package unnamed;

import java.util.Iterator;
import java.util.Map;

class CacheableRequest$1 implements Runnable {
	final CacheableRequest request;
	
	CacheableRequest$1(CacheableRequest request) {
		super();
		this.request = request;
	}

	@Override
	public void run() {
		// Removing entries through the iterator while holding the cache's lock avoids concurrent
		// modification.
		synchronized(CacheableRequest.getCache(request)){
			CacheableRequest.getLog().info("Clearing outdated cache entries.");
			Iterator<Map.Entry<String, RetryingRequest>> cacheIterator =
				CacheableRequest.getCache(request).entrySet().iterator();
			while(cacheIterator.hasNext()){
				if(!cacheIterator.next().getValue().isValid()){
					cacheIterator.remove();
				}
			}
		}
	}
}
