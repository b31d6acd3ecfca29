package unnamed;

class LayerDoubleTapListener$2 implements ImageEditDialog.ItemListener<String> {
	final LayerDoubleTapListener listener;
	private final ImageEditDialog dialog;

	LayerDoubleTapListener$2(LayerDoubleTapListener listener, ImageEditDialog dialog) {
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public void onCancel() {
		LayerDoubleTapListener.setBusy(listener, false);
	}

	@Override
	public void onItemSelected(int index, String item) {
		// The choice is applied before the busy flag is cleared and the dialog is dismissed.
		LayerDoubleTapListener.applyChoice(listener, dialog, index);
		LayerDoubleTapListener.setBusy(listener, false);
		dialog.dismiss();
	}
}
