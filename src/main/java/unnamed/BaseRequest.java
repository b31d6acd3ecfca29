package unnamed;

/**
 * Base of the handlers a screen hands to ApiRequests. A usable result reaches onResponse on the UI
 * thread, and only then does the request count as done in its batch. A failed request waits in
 * its batch for a retry and reports on the UI thread: onNetworkFailure when no answer came or the
 * server itself failed (status 500 and up), onError when an answer came that was not usable.
 * Subclasses show the dialogs; retryState retries or cancels the batch.
 */
public abstract class BaseRequest<R> extends ProductFetchTask<R> {

	/**
	 * One logger shared by every subclass, since the field is static.
	 */
	protected static final PrefixedLogger logger = new PrefixedLogger(BaseRequest.class);

	/**
	 * Whether the user may dismiss this request's error dialogs.
	 */
	protected final boolean cancelable;

	protected final RetryState retryState = new RetryState();

	/**
	 * Set once the result was delivered or the request was stopped.
	 */
	protected boolean finished;

	public BaseRequest() {
		this(true);
	}

	public BaseRequest(boolean cancelable) {
		this.cancelable = cancelable;
	}

	/**
	 * Receives the parsed result, on the UI thread.
	 */
	public abstract void onResponse(R result);

	public abstract void onNetworkFailure();

	public abstract void onError();

	@Override
	protected void onExecute() {
		// A request that runs again starts out unfinished.
		finished = false;
	}

	@Override
	protected void onCacheHit() {
		// A cache hit is delivered without the status and parse checks that onComplete makes.
		deliver();
	}

	/**
	 * fromCache holds whether an answer came, cacheable whether it parsed.
	 */
	@Override
	protected void onComplete() {
		// Only an answer that parsed to a non-null result is delivered. Everything else goes to
		// fail.
		if (fromCache && cacheable && result != null) {
			deliver();
		} else {
			// No answer, or a status of 500 and up, counts as a network failure. For example, a
			// 404 that came back goes to onError.
			fail(!fromCache || statusCode >= 500);
		}
	}

	@Override
	protected void onStop() {
		cleanUp();
	}

	protected void cleanUp() {
		finished = true;
	}

	private boolean isStopped() {
		// stopped is read under this object's lock because the runnables below check it later on
		// the UI thread.
		synchronized (this) {
			return stopped;
		}
	}

	private void deliver() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A request stopped after this was posted delivers nothing and leaves its batch
				// untouched.
				if (isStopped()) {
					return;
				}
				cleanUp();
				// The result is handed over before the batch is told, so onFinish sees it and a
				// request added from onResponse joins the same batch.
				onResponse(result);
				if (batch != null) {
					batch.finishRequest(BaseRequest.this);
				}
			}
		});
	}

	private void fail(final boolean networkFailure) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (isStopped()) {
					return;
				}
				if (batch != null) {
					// The request goes back into its batch before the callbacks run, so a retry
					// started from their dialog includes it.
					batch.submitRequest(BaseRequest.this, true);
				}
				if (networkFailure) {
					onNetworkFailure();
				} else {
					onError();
				}
			}
		});
	}

	/**
	 * Where a failed request's retry and cancel go: to its batch, or to this request alone when it
	 * runs without one. It also keeps one object (the dialog state) that all requests of a batch
	 * share.
	 */
	protected class RetryState {

		private Object value;

		public Object get() {
			// Without a batch, the value belongs to this request alone.
			return batch != null ? batch.getUserData() : value;
		}

		public void set(Object value) {
			if (batch != null) {
				batch.setUserData(value);
			} else {
				this.value = value;
			}
		}

		public void retry() {
			if (batch != null) {
				batch.retryAll();
			} else {
				// A lone request just runs again.
				startNow();
			}
		}

		/**
		 * Ends the batch and tells the screen (its onCancel).
		 */
		public void cancel() {
			if (batch != null) {
				// The batch stops before the screen is told of the cancel.
				batch.shutdown();
				batch.notifyCancel();
			} else {
				stop();
			}
		}
	}
}
