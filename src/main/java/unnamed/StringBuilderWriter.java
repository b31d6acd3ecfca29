package unnamed;

import java.io.Serializable;
import java.io.Writer;

/**
 * A Writer backed by an unsynchronized StringBuilder; it needs no closing and is not meant for use
 * by several threads at once.
 */
public class StringBuilderWriter extends Writer implements Serializable {

    private static final long serialVersionUID = -6545114733741736020L;

    private final StringBuilder buffer = new StringBuilder();


    /**
     * <p>Append a character to the buffer.</p>
     *
     * @param value the character to append
     * @return this writer instance
     */
    @Override
    public Writer append(final char value) {
        // Unlike write, the append methods pass null to StringBuilder, which appends the text
        // "null".
        buffer.append(value);
        return this;
    }

    /**
     * <p>Append a character sequence to the buffer.</p>
     *
     * @param value the character sequence to append
     * @return this writer instance
     */
    @Override
    public Writer append(final CharSequence value) {
        buffer.append(value);
        return this;
    }

    /**
     * <p>Append a portion of a character sequence to the buffer.</p>
     *
     * @param value the character sequence to append
     * @param start the index of the first character
     * @param end the index of the last character + 1
     * @return this writer instance
     */
    @Override
    public Writer append(final CharSequence value, final int start, final int end) {
        buffer.append(value, start, end);
        return this;
    }

    /**
     * <p>Closing this writer has no effect.</p>
     */
    @Override
    public void close() {
    }

    /**
     * <p>Flushing this writer has no effect.</p>
     */
    @Override
    public void flush() {
    }

    /**
     * <p>Write a String to the buffer.</p>
     *
     * @param value the value to be appended
     */
    @Override
    public void write(final String value) {
        // A null string is ignored here, whereas append(null) writes "null".
        if (value != null) {
            buffer.append(value);
        }
    }

    /**
     * <p>Write a portion of a character array to the builder.</p>
     *
     * @param value the value to be appended
     * @param offset from which to start appending
     * @param length The number of characters to append
     */
    @Override
    public void write(final char[] value, final int offset, final int length) {
        // A null array is ignored; an out-of-range offset or length still throws from
        // StringBuilder.
        if (value != null) {
            buffer.append(value, offset, length);
        }
    }

    /**
     * <p>Returns the contents of the buffer.</p>
     *
     * @return the buffer's contents as a String
     */
    @Override
    public String toString() {
        return buffer.toString();
    }

}
