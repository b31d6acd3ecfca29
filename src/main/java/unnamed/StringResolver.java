/*
 * Turns input text into a value of type R; IndexListener receives an int index.
 */
package unnamed;

public interface StringResolver<R> {

    interface IndexListener {
        void onIndex(int index);
    }

    R resolve(String inputText);
}
