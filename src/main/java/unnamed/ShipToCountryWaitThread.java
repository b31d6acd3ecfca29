package unnamed;

// Waits for the previous thread to finish before clearing the dialog's loading state.
class ShipToCountryWaitThread extends Thread{
    /**
     * May be null, in which case the loading state is cleared at once.
     */
    private final Thread previousThread;
    final ShipToCountryDialog dialog;

    ShipToCountryWaitThread(final ShipToCountryDialog dialog, final Thread previousThread) {
        this.dialog = dialog;
        this.previousThread = previousThread;
    }

    @Override
    public void run() {
        // If the join is interrupted, the stack trace is printed and loading is cleared anyway,
        // possibly before the previous thread has finished.
        try {
            if(previousThread != null) previousThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // This runs on this background thread, not on the main thread.
        ShipToCountryDialog.setLoading(dialog, false);
        dialog.updateViews();
    }
}
