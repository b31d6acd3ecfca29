package unnamed;

/**
 * Runnable that hands its dialog to InformationDialog.dismissDeferred when it runs.
 */
class InformationDialog$1 implements Runnable {
    final InformationDialog dialog;

    InformationDialog$1(InformationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        InformationDialog.dismissDeferred(dialog);
    }
}
