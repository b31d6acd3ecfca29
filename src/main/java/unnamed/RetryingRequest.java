/*
 * Request base that adds dialogs for network failures and errors. A network failure shows a
 * connection dialog whose listener retries or cancels through retryState; an error shows a retry
 * dialog only when no dialog is showing; and stopping the request dismisses both. The
 * DialogController is created lazily and kept in retryState, so every request sharing that state
 * also shares its dialogs.
 */
package unnamed;

import print.io.ActivitySideMenu;

public abstract class RetryingRequest<R> extends BaseRequest<R> {

	public RetryingRequest() {
	}
	
	public RetryingRequest(boolean cancelable) {
		super(cancelable);
	}

	private RetryingRequest<R>.DialogController getDialogController() {
		// Locking on retryState makes concurrent callbacks create at most one controller and reuse
		// it afterwards.
		synchronized (retryState) {
			Object c = retryState.get();
			RetryingRequest<R>.DialogController controller;
			if (c == null) {
				controller = new DialogController();
				retryState.set(controller);
			} else {
				controller = (DialogController) c;
			}
			return controller;
		}
	}

	class DialogController implements TryAgainDialog.Listener {
		
		private BaseDialog progressDialog, errorDialog;

		private DialogController() {
		}

		public void dismissDialogs() {
			synchronized (this) {
				if (errorDialog != null) {
					errorDialog.dismiss();
					errorDialog = null;
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		}

		public void showProgress(RetryingRequest<?> request) {
			synchronized (this) {
				// The connection dialog replaces an error dialog, and repeated network failures
				// while it is showing don't open a second one.
				if (errorDialog != null) {
					errorDialog.dismiss();
					errorDialog = null;
				}
				if (progressDialog == null) {
					ActivitySideMenu menuActivity = activity;
					// The dialog can't be dismissed when the request isn't cancelable, and its
					// buttons call back into this controller.
					progressDialog = DialogHelper.showConnectionErrorDialog(menuActivity, cancelable == false, this);
				}
			}
		}

		public void showError(RetryingRequest<R> request) {			
			synchronized (this) {
				// An error is not shown over the connection dialog, and repeated errors don't
				// stack retry dialogs.
				if (progressDialog == null && errorDialog == null) {
					errorDialog = DialogHelper.showRetryDialog(activity);
				}
			}
		}

		@Override
		public void onTryAgain() {
			synchronized (this) {
				// Both references are cleared before the retry, so a later failure or error opens
				// a fresh dialog.
				errorDialog = progressDialog = null;
				RetryingRequest.this.retryState.retry();
			}
		}

		@Override
		public void onCancel() {
			retryState.cancel();
		}
	}

	@Override
	public void onNetworkFailure() {
		logger.info("Network failure. " + this);
		getDialogController().showProgress(this);
	}

	@Override
	public void onError() {
		getDialogController().showError(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		getDialogController().dismissDialogs();
	}
}
