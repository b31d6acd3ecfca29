/*
 * Declares a loaded-bitmap callback, a nested callback that receives the listener, and four HTTP
 * verbs.
 */
package unnamed;

public interface BitmapLoadListener {
	interface ResultListener {
		void onResult(BitmapLoadListener request);
	}
	
	void onBitmapLoaded(BitmapHolder bitmap);
	
	enum HttpMethod {
		GET,
		POST,
		PUT,
		DELETE;
	}
	
	
}
