package unnamed;

/**
 * Runnable that dismisses its dialog when it runs, for a dismissal posted to run later.
 */
class DialogDismissTask implements Runnable {
    /**
     * Holds the dialog until the task runs.
     */
    final InformationDialog dialog;

    DialogDismissTask(InformationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
    }
}
