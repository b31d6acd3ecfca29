package unnamed;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Recycles every bitmap in the list when run; null entries and already recycled bitmaps are
 * skipped, and a null list does nothing.
 */
public class BitmapRecycler implements Runnable {
	private List<Bitmap> bitmaps;
	public BitmapRecycler(List<Bitmap> bitmaps){
		this.bitmaps=bitmaps;
	}
	@Override
	public void run() {
		if(bitmaps!=null){
			for(Bitmap b:bitmaps){
				if (b!=null&&!b.isRecycled()){
					b.recycle();
				}
			}
		}
	}
	/**
	 * Stream that Base64-encodes or decodes bytes on the fly, buffering one 3-byte (encode) or
	 * 4-character (decode) group at a time.
	 */
	public static class Base64OutputStream extends java.io.FilterOutputStream {

		private boolean encode;
		private int bufferLength;
		private int lineLength;
		private int bufferPos;
		private boolean breakLines;
		private byte[] buffer;
		private byte[] decodabet;
		private byte[] codecBuffer;
		private boolean suspended;
		private int options;

		/**
		 * Constructs a Base64 output stream in either encode or decode mode.
		 *
		 * @param out
		 *            the <tt>java.io.OutputStream</tt> to which data will be written.
		 * @param options
		 *            bit 1 selects encoding, bit 8 breaks encoded lines at 76 characters.
		 */
		public Base64OutputStream(java.io.OutputStream out, int options) {
			super(out);
			// Bit 8 enables line breaks and bit 1 selects encoding; with bit 1 clear the stream
			// decodes.
			this.breakLines = (options & 8) != 0;
			this.encode = (options & 1) != 0;
			this.bufferLength = encode ? 3 : 4;
			this.buffer = new byte[bufferLength];
			this.bufferPos = 0;
			this.lineLength = 0;
			this.suspended = false;
			this.codecBuffer = new byte[4];    // Small buffer to hold converted data
			this.options = options;
			this.decodabet = getDecodabet(options);
		}   // end constructor


		/**
		 * Calls {@link #flushBase64} before closing the stream.
		 *
		 * @exception java.io.IOException
		 *                of problems with the streams
		 */
		@Override
		public void close() throws java.io.IOException {

			// 1. Ensure that pending characters are written
			flushBase64();

			// 2. Actually close the stream
			// Base class both flushes and closes.
			super.close();

			// Dropping the buffer and stream makes any write after close fail instead of silently
			// going nowhere.
			buffer = null;
			out = null;

		}   // end close


		/**
		 * Writes out any partially filled buffer.
		 */
		public void flushBase64() throws java.io.IOException {
			// A partial group can only be flushed when encoding, where it is padded; a partial
			// decode group means truncated input.
			if (bufferPos > 0) {
				if (encode) {
					out.write(encode3to4(codecBuffer, buffer, bufferPos, options));
					bufferPos = 0;
				} else {
					throw new java.io.IOException("Base64 input not properly padded.");
				}   // end else: not encoding
			}   // end if: buffer partially full

		}   // end flush


		/**
		 * Writes the byte to the output stream after converting to/from Base64 notation. When encoding, bytes are buffered three at a time before the output
		 * stream actually gets a write() call. When decoding, bytes are buffered four at a time.
		 *
		 * @param theByte
		 *            the byte to write
		 * @exception java.io.IOException
		 *                if problems occurred with stream
		 */
		@Override
		public void write(int theByte) throws java.io.IOException {
			// Encoding suspended?
			if (suspended) {
				// While suspended, bytes pass through unchanged and bypass the codec buffer.
				this.out.write(theByte);
				return;
			}   // end if: suspended

			// Encode?
			if (encode) {
				buffer[bufferPos++] = (byte) theByte;
				if (bufferPos >= bufferLength) {
					// Enough to encode.

					out.write(encode3to4(codecBuffer, buffer, bufferLength, options));

					// Each full 3-byte group produces 4 characters; after 19 groups the line
					// reaches 76 and a newline is written.
					lineLength += 4;
					if (breakLines && lineLength >= 76) {
						out.write('\n');
						lineLength = 0;
					}   // end if: end of line

					bufferPos = 0;
				}   // end if: enough to output
			}   // end if: encoding

			// Else, Decoding
			else {
				// Meaningful Base64 character?
				if (decodabet[theByte & 0x7f] > -5) {
					buffer[bufferPos++] = (byte) theByte;
					if (bufferPos >= bufferLength) {
						// Enough to output.

						int len = decode4to3(buffer, 0, codecBuffer, 0, options);
						out.write(codecBuffer, 0, len);

						bufferPos = 0;
					}   // end if: enough to output
				}   // end if: meaningful base64 character
				else if (decodabet[theByte & 0x7f] != -5) {
					// Anything that is neither a Base64 character nor whitespace stops decoding
					// with an error.
					throw new java.io.IOException("Invalid character in Base64 data.");
				}   // end else: not white space either
			}   // end else: decoding
		}   // end write


		/**
		 * Calls {@link #write(int)} repeatedly until <var>len</var> bytes are written.
		 *
		 * @param theBytes
		 *            array from which to read bytes
		 * @param off
		 *            offset for array
		 * @param len
		 *            max number of bytes to read into array
		 * @exception java.io.IOException
		 *                if problems occurred with the underlying stream
		 */
		@Override
		public void write(byte[] theBytes, int off, int len) throws java.io.IOException {
			// Encoding suspended?
			if (suspended) {
				this.out.write(theBytes, off, len);
				return;
			}   // end if: suspended

			// Goes byte by byte so grouping, line breaking and validation stay in one place.
			for (int i = 0; i < len; i++) {
				write(theBytes[off + i]);
			}   // end for: each byte written

		}   // end write


	}
}
