/*
 * Request base that reacts to a network failure, unless already finished, by showing a connection
 * error dialog wired back to this object; other errors show a retry dialog. Try again runs the
 * request again, and cancel dismisses the dialog and cancels retryState.
 */
package unnamed;

/**
 * Handles network requests; a failure shows the connection error or retry dialog, and Try again
 * runs the request again.
 */
public abstract class RetryDialogRequest<R> extends BaseRequest<R> 
implements TryAgainDialog.Listener {

	private BaseDialogFragment dialog;
	
	public RetryDialogRequest() {
	}
	
	public RetryDialogRequest(boolean isTest) {
		super(isTest);
	}
	
	@Override
	protected void cleanUp() {
		synchronized(this) {
			super.cleanUp();
			// Only the latest dialog is held, and dismissing it does not clear the field.
			dismissDialog();
		}
	}

	protected void logFailure() {
		logger.info("Network failure. " + this);
	}

	@Override
	public void onNetworkFailure() {
		logFailure();
		if(finished) {
			return;
		}
		dialog = DialogHelper.showConnectionErrorDialog(activity, cancelable, this);
	}

	@Override
	public void onError() {
		if(finished) {
			return;
		}
		dialog = DialogHelper.showRetryDialog(activity);
	}

	@Override
	public void onTryAgain() {
		execute();
	}

	@Override
	public void onCancel() {
		dismissDialog();
		retryState.cancel();
	}
	
	private void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
