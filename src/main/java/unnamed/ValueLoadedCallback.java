package unnamed;

/**
 * Receives the outcome of a request: the cache flags, the status code and the value.
 */
public abstract class ValueLoadedCallback<T> {

	/**
	 * The status code arrives together with the value and the cache flags.
	 */
	public abstract void onValueLoaded(boolean cache, boolean stale, boolean cacheable, int statusCode, T value);
}
