package unnamed;

/**
 * A progress dialog shown while work is outstanding: load() counts one piece of work in and shows
 * it, setResultListener counts one out and tells the listener whether other work is still going.
 */
public interface ProgressIndicator {
	public static interface ResultListener {
		void onResult(boolean success);
	}

	public static interface SourceListener {
		void onSourceReady(ProgressIndicator source);
	}

	/**
	 * Each call counts one piece of work out, matching one earlier load().
	 */
	void setResultListener(ResultListener listener);
	void load();
	void cancel2();
	ProgressDialog getLoader();
}
