package unnamed;

/**
 * Implemented by classes that receive a result object.
 *
 * @param <R> the type of the result object
 */
public interface ResultCallback<R> {

    /**
     * Receives the result object.
     */
    public void onResult(R object);

    public void onError();

    /**
     * Signals the end of the operation.
     */
    public void onFinished();
}
