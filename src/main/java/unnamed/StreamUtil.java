package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

	/**
	 * Reads the stream to its end as UTF-8 text and closes it; a null stream gives null.
	 */
	public static String readString(InputStream in) throws IOException {
		return in == null ? null : new String(readBytes(in), "UTF-8");
	}

	/**
	 * Reads the stream to its end and closes it.
	 */
	public static byte[] readBytes(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads in 8 KB chunks; the returned array holds exactly the bytes read.
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			// Closed even when a read throws; a null stream throws NullPointerException.
			in.close();
		}
	}
}
