/*
 * Adds a bracketed prefix of simple class names to log messages and sends them to Logger only when
 * the logger is enabled. The prefix is built once in the constructor. debug and info both go to
 * Logger.debug, and warn goes to Logger.error. The WithTrace variants append the stack trace text
 * after a newline.
 */
package unnamed;

import android.util.Log;

public class PrefixedLogger {

	private boolean enabled;
	private String prefix;

	public PrefixedLogger(boolean enabled, Class<?> ...classes) {
		this.enabled = enabled;
		if(classes!= null && classes.length>0) {
			prefix = classes[0].getSimpleName();
			for(int i=1; i<classes.length; i++) {
				prefix+=('.'+classes[i].getSimpleName());
			}
			// For example, classes A and B produce the prefix "[A.B] ".
			prefix = '['+prefix+"] ";
		} else {
			// A null or empty class list is rejected, so prefix is never null after construction.
			throw new IllegalArgumentException("Logger creation failed. You must provide at least one class.");
		}
	}

	public PrefixedLogger(Class<?>... classes) {
		this(true, classes);
	}
	
	public void debug(String message) {
		if(enabled) {
			Logger.debug(prefix+message);
		}
	}

	public void infoWithTrace(String message, Throwable t) {
		info(message + '\n' + Log.getStackTraceString(t));
	}

	public void info(String message) {
		if(enabled) {
			// The cast selects the Logger.debug overload that takes an Object rather than the
			// String one.
			Logger.debug((Object) (prefix+message));
		}
	}

	public void warnWithTrace(String message, Throwable t) {
		warn(message + '\n' + Log.getStackTraceString(t));
	}

	public void warn(String message) {
		if(enabled) {
			Logger.error(prefix+message);
		}
	}

}
