package unnamed;

/**
 * Told once when a piece of asynchronous work ends, with whether it succeeded.
 */
public interface CompletionCallback {
    /**
     * DragTouchListener's redraw ignores success and repaints either way.
     */
    void onComplete(boolean success);
}
