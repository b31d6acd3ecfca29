package unnamed;

/**
 * Runnable that dismisses its dialog when it runs, for a dismissal posted to run later.
 */
class InformationDialog$1 implements Runnable {
    final InformationDialog dialog;

    InformationDialog$1(InformationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
    }
}
