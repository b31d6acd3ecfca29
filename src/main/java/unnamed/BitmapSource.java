package unnamed;

/**
 * Loadable source with cancel support and a result callback.
 */
public interface BitmapSource {
	public static interface ResultListener {
		void onResult(boolean success);
	}

	public static interface SourceListener {
		void onSourceReady(BitmapSource source);
	}

	void setResultListener(ResultListener listener);
	void load();
	void cancel2();
	ProgressDialog getLoader();
}
