package unnamed;

public final class DialogFetchTask<R> extends ProductFetchTask<R> {
	
	@Override
	protected void onExecute() {
	}
	
	@Override
	protected void onComplete() {
		if (batch != null)
			batch.finishRequest(this);
		
	}
	
	@Override
	protected void onCacheHit() {
		if (batch != null)
			batch.finishRequest(this);
	}
	
	@Override
	protected void onStop() {	
	}
	
	
	/*
	 * Inner class for managing the details of showing error and retry dialogs
	 */
	class DialogController implements TryAgainDialog.Listener {
		/**
		 * At most one dialog of each kind is held; all access goes through this monitor.
		 */
		private BaseDialog pendingDialog;
		private BaseDialog cancelableDialog;
		
		private DialogController() {
		}
		
		public void dismissAll() {
			synchronized (this) {
				if (pendingDialog != null) {
					pendingDialog.dismiss();
					pendingDialog = null;
				}
				if (cancelableDialog != null) {
					cancelableDialog.dismiss();
					cancelableDialog = null;
				}
			}	// synchronized (this)
		}
		/**
		 * Shows the connection error dialog, replacing the retry dialog if one is showing.
		 */
		public void showDialog(DialogFetchTask<?> task) {
			synchronized (this) {
				if (pendingDialog != null) {
					pendingDialog.dismiss();
					pendingDialog = null;
				}
				
				// The connection error dialog is created only once until it is dismissed or the
				// user retries, so repeated errors do not stack dialogs.
				if (cancelableDialog == null) {
					cancelableDialog = DialogHelper.showConnectionErrorDialog(activity, !fromCache, this);
				}
			}	// synchronized (this)
		}
		
		// Shows the retry dialog only when no dialog is showing yet
		public void showPending(DialogFetchTask<R> task) {
			synchronized (this) {
				// A retry dialog never appears over an error dialog or over another retry dialog.
				if (cancelableDialog == null && pendingDialog == null) {
					pendingDialog = DialogHelper.showRetryDialog(activity);
				}
			}	// synchronized (this)
		}

		@Override
		public void onTryAgain() {
			synchronized (this) {
				// The references are dropped without calling dismiss, so the next error can show a
				// new dialog.
				pendingDialog = null;
				cancelableDialog = null;
				
				batch.retryAll();
			}	// synchronized (this)
		}

		@Override
		public void onCancel() {
			batch.shutdown();
		}
	};
}
