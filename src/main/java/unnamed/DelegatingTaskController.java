package unnamed;

/**
 * Wraps a ProgressIndicator. The flag keeps load and setResultListener alternating, so the delegate
 * sees each at most once per cycle.
 */
public class DelegatingTaskController implements ProgressIndicator {

    private ProgressIndicator delegate;
    private boolean paused;

    public DelegatingTaskController(ProgressIndicator delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setResultListener(ResultListener listener) {
        synchronized (this) {
            // The listener is forwarded only after a load, and doing so resets the flag.
            if (paused) {
                delegate.setResultListener(listener);
                paused = false;
            }
        }
    }

    @Override
    public void load() {
        synchronized (this) {
            // A second load is ignored until setResultListener resets the flag.
            if (!paused) {
                delegate.load();
                paused = true;
            }
        }
    }

    @Override
    public void cancel2() {
        synchronized (this) {
            // Clears the listener by routing through setResultListener, which only acts after a
            // load. The lock is reentrant, so the nested synchronized block does not deadlock.
            setResultListener(null);
        }
    }

    @Override
    public ProgressDialog getLoader() {
        return delegate.getLoader();
    }
}
