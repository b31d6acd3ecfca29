/*
 * Wraps one key of ApiRequestCache. It reads the stored entry once, turns its string into R with
 * the StringResolver, and stores new strings under the key with the given lifetime.
 */
package unnamed;

public class CachedRequest<R> {
	private final String key;
	private final ApiRequestCache storage;
	private final StringResolver<R> converter;
	private final Long expireMillis;
	private CacheEntry item;

	protected CachedRequest(ApiRequestCache storage, String key, final StringResolver<R> converter, Long expireMillis) {
		this.storage = storage;
		this.key = key;
		this.converter = converter;
		this.expireMillis = expireMillis;
		// This is a snapshot; a later put stores a new entry but does not change item, so get and
		// isValid still see the old one.
		this.item = this.storage.getCached(this.key);
	}

	
	public interface ResultCallback
	{
		void onResult(boolean isValid);
	}
	
	/**
	 * Call only when isValid is true, since item may be null.
	 */
	public R get() {
		return converter.resolve(item.getValue());
	}

	public void put(String requestString) {
		// expireMillis is unboxed here, so a null lifetime throws a NullPointerException.
		CacheEntry newItem = new CacheEntry(requestString, expireMillis);
		this.storage.putCached(key, newItem);
	}

	public boolean isValid() {
		if (item == null || !item.isFresh())
			return false;
		
		return true;
	}
}
