/*
 * Static helpers over android.util.Log that default the tag to "PictureApp"; debug(String) logs at
 * warn level, and debug(Object) goes through logLong, which splits a message across several Log.d
 * calls.
 */
package unnamed;

import android.util.Log;

public class Logger {
	public static void warn(String tag, String message) {
		Log.w(tag, message);
	}

	public static void debug(String message) {
		warn("PictureApp", message);
	}
	
	public static void debug(Object obj) {
		logLong("PictureApp", obj);
	}
	
	public static void error(String tag, String message) {
		Log.e(tag, message);
	}
	public static void error(String message) {
		error("PictureApp", message);
	}

	public static void verbose(String tag, String message) {
		if (message == null) {
			message = "null";
		}
		Log.v(tag, message);
	}
	
	public static void logLong(final String tag, Object messageObj) {
		// A null message object is logged as the text "null" instead of throwing.
		String message = messageObj == null ? "null": messageObj.toString();
		int x;
		// Messages over 4000 characters are cut into fixed 90-character chunks, and shorter ones
		// are logged line by line.
		if(message.length() > 4000) {
			x = 90;
		} else {
			x = -1;
		}
	    if(x == -1) { // log line by line
	        int n = 0;
	        // n is set to the newline's index, so each later entry begins with its newline, and
	        // the search starts at n + 1; for "a\nb" this logs "a" and then "\nb".
	        for (int newLine = -1; (newLine = message.indexOf("\n", n + 1)) != -1;) {
	            Log.d(tag, message.substring(n, newLine));
	            n = newLine;
	        }
	        // remainder after the last line break
	        Log.d(tag, message.substring(n, message.length()));
	    } else { // use substring to print everything
	        if (message.length() < x) {
	            Log.d(tag, message);
	            return;
	        }
	        int n=0;
	        // For a 4050-character message, 45 full chunks cover everything, so the final
	        // substring(n) is empty but is still logged.
	        while((n+x)<= message.length()) {
	            Log.d(tag, message.substring(n,n+x));
	            n += x;
	        }
	        Log.d(tag, message.substring(n));
	    }
	}
}
