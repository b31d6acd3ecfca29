/*
 * Links a single-choice dialog to LayerEditController. A selection passes the dialog and index to
 * handleDialogChoice, then clears the controller's editing flag and dismisses; a cancel only
 * clears the flag.
 */
package unnamed;

class LayerChoiceItemListener implements ConfirmDialog.ItemListener<String> {
	final LayerEditController listener;
	private final SingleChoiceDialog<String> dialog;

	LayerChoiceItemListener(LayerEditController listener, SingleChoiceDialog<String> dialog) {
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public void onCancel() {
		listener.editing = false;
	}

	@Override
	public void onItemSelected(int index, String item) {
		// handleDialogChoice runs while editing is still true; the flag is cleared only after it
		// returns.
		listener.handleDialogChoice(dialog, index);
		listener.editing = false;
		dialog.dismiss();
	}
}
