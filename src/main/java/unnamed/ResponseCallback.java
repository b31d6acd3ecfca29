package unnamed;

/**
 * Receives the outcome of one HTTP exchange: whether a body arrived with a status below 400, and
 * the body itself (null when none arrived).
 */
public interface ResponseCallback {

	/**
	 * A body may come with success false, when the status is 400 or more.
	 */
	void onResponse(boolean success, String response);
}
