package unnamed;

/**
 * Simple value holder.
 *
 * @param <T> the type of the wrapped value
 */
public class ValueHolder<T> {

    public T value;
}
