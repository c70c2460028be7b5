package com.solrovia.playfi;

import android.util.Log;

/**
 * The app's log: every level writes through android.util.Log under the caller's tag.
 * Logging can be switched off as a whole; developer messages are only written in debug mode.
 * Several names stand for the same level (debug, d, logDebug, a; error, e, logError, b; ...),
 * as the callers use them.
 */
public final class AppLog {

	/** Tag used for reported throwables and the state dump. */
	static final String TAG = "com.solrovia.playfi";

	private static volatile boolean loggingEnabled = true;

	private static volatile boolean debugMode = false;

	/** Number of throwables reported since start, written by {@link #dumpState()}. */
	private static int reportedCount;

	private AppLog() {
	}

	/**
	 * Sets both switches at once.
	 * @param enabled whether anything is logged
	 * @param debug whether developer messages are logged
	 */
	public static void configure(boolean enabled, boolean debug) {
		setLoggingEnabled(enabled);
		setDebugMode(debug);
	}

	public static void setLoggingEnabled(boolean enabled) {
		loggingEnabled = enabled;
	}

	public static boolean isLoggingEnabled() {
		return loggingEnabled;
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	private static void write(int priority, String tag, String message, Throwable throwable) {
		if (!loggingEnabled) {
			return;
		}
		String text = String.valueOf(message);
		if (throwable != null) {
			text = text + '\n' + Log.getStackTraceString(throwable);
		}
		Log.println(priority, tag == null ? TAG : tag, text);
	}

	// verbose

	public static void verbose(String tag, String message) {
		write(Log.VERBOSE, tag, message, null);
	}

	public static void v(String tag, String message) {
		write(Log.VERBOSE, tag, message, null);
	}

	public static void logVerbose(String tag, String message) {
		write(Log.VERBOSE, tag, message, null);
	}

	public static void trace(String tag, String message) {
		write(Log.VERBOSE, tag, message, null);
	}

	public static void c(String tag, String message) {
		write(Log.VERBOSE, tag, message, null);
	}

	// debug

	public static void debug(String tag, String message) {
		write(Log.DEBUG, tag, message, null);
	}

	public static void d(String tag, String message) {
		write(Log.DEBUG, tag, message, null);
	}

	public static void logDebug(String tag, String message) {
		write(Log.DEBUG, tag, message, null);
	}

	public static void log(String tag, String message) {
		write(Log.DEBUG, tag, message, null);
	}

	public static void a(String tag, String message) {
		write(Log.DEBUG, tag, message, null);
	}

	/** Developer message: only written in debug mode. */
	public static void logDeveloper(String tag, String message) {
		if (debugMode) {
			write(Log.DEBUG, tag, message, null);
		}
	}

	// info

	public static void info(String tag, String message) {
		write(Log.INFO, tag, message, null);
	}

	public static void i(String tag, String message) {
		write(Log.INFO, tag, message, null);
	}

	public static void logInfo(String tag, String message) {
		write(Log.INFO, tag, message, null);
	}

	public static void logEvent(String tag, String event) {
		write(Log.INFO, tag, "Event: " + event, null);
	}

	// warn

	public static void warn(String tag, String message) {
		write(Log.WARN, tag, message, null);
	}

	public static void w(String tag, String message) {
		write(Log.WARN, tag, message, null);
	}

	public static void warning(String tag, String message) {
		write(Log.WARN, tag, message, null);
	}

	public static void logWarning(String tag, String message) {
		write(Log.WARN, tag, message, null);
	}

	// error

	public static void error(String tag, String message) {
		write(Log.ERROR, tag, message, null);
	}

	public static void error(String tag, String message, Throwable throwable) {
		write(Log.ERROR, tag, message, throwable);
	}

	public static void e(String tag, String message) {
		write(Log.ERROR, tag, message, null);
	}

	public static void e(String tag, String message, Throwable throwable) {
		write(Log.ERROR, tag, message, throwable);
	}

	public static void logError(String tag, String message) {
		write(Log.ERROR, tag, message, null);
	}

	public static void b(String tag, String message) {
		write(Log.ERROR, tag, message, null);
	}

	public static void b(String tag, String message, Throwable throwable) {
		write(Log.ERROR, tag, message, throwable);
	}

	// throwables

	/** Logs a throwable that the app reports (a fault seen at run time), with its stack trace. */
	public static void logException(Throwable throwable) {
		synchronized (AppLog.class) {
			reportedCount++;
		}
		write(Log.ERROR, TAG, throwable == null ? "null" : throwable.toString(), throwable);
	}

	public static void logThrowable(Throwable throwable) {
		logException(throwable);
	}

	public static void report(Throwable throwable) {
		logException(throwable);
	}

	/** Writes the log's own state. */
	public static void dumpState() {
		int count;
		synchronized (AppLog.class) {
			count = reportedCount;
		}
		Log.i(TAG, "AppLog - enabled: " + loggingEnabled + ", debug: " + debugMode + ", reported: " + count);
	}
}
