package unnamed;

import java.io.IOException;
import java.io.Reader;

/**
 * A reader whose methods always throw {@code AssertionError}s.
 */
final class UnreadableReader extends Reader {
    /**
     * Every method fails with an AssertionError instead of an IOException, so any read or close on
     * this reader stops the code calling it.
     */
    @Override public int read(char[] buffer, int offset, int count) throws IOException {
        throw new AssertionError();
    }

    @Override public void close() throws IOException {
        throw new AssertionError();
    }
}
