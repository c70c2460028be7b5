/*
 * Every public call ends up in write, which builds the text and hands it to Log.println. The
 * two-argument verbose and debug methods check their level flags before write is reached, and
 * write itself checks the shutdown flag. Info, warn and error have no flag of their own, so they
 * are written until shutdown. Every short alias simply forwards to its long-named method.
 */
package com.solrovia.playfi.sdk.controller;

import android.util.Log;

/**
 * The SDK's log: every level writes through android.util.Log under the caller's tag.
 * Verbose and debug messages are written only when switched on; after shutdown nothing is written.
 * The short names stand for the same levels as the long ones (b and e: error, c: verbose, d: debug).
 */
public final class Logger {

	/**
	 * Debug output is on by default and verbose output is off; the flags are volatile, so a change
	 * made on one thread is seen by callers on others.
	 */
	private static volatile boolean debugLogging = true;

	private static volatile boolean verboseLogging = false;

	/**
	 * Only shutdown sets this, and nothing resets it, so after the first shutdown call every later
	 * call returns early in write.
	 */
	private static volatile boolean shutDown = false;

	private Logger() {
	}

	public static void setDebugLogging(boolean enabled) {
		debugLogging = enabled;
	}

	public static void setVerboseLogging(boolean enabled) {
		verboseLogging = enabled;
	}

	/** Stops all further logging. */
	public static void shutdown() {
		shutDown = true;
	}

	/**
	 * A null message is written as "null" through String.valueOf, and a null or empty tag is
	 * replaced by "sdk".
	 */
	private static void write(int priority, String tag, String message, Throwable throwable) {
		if (shutDown) {
			return;
		}
		String text = String.valueOf(message);
		if (throwable != null) {
			text = text + '\n' + Log.getStackTraceString(throwable);
		}
		Log.println(priority, tag == null || tag.isEmpty() ? "sdk" : tag, text);
	}

	public static void verbose(String tag, String message, Throwable throwable) {
		// The stack trace is appended before the verbose flag is checked, so the trace text is
		// built even when verbose logging is off.
		verbose(tag, message + (throwable != null ? '\n' + Log.getStackTraceString(throwable) : ""));
	}

	public static void verbose(String tag, String message) {
		if (verboseLogging) {
			write(Log.VERBOSE, tag, message, null);
		}
	}

	public static void c(String tag, String message) {
		verbose(tag, message);
	}

	public static void debug(String tag, String message, Throwable throwable) {
		debug(tag, message + (throwable != null ? '\n' + Log.getStackTraceString(throwable) : ""));
	}

	public static void debug(String tag, String message) {
		if (debugLogging) {
			write(Log.DEBUG, tag, message, null);
		}
	}

	public static void d(String tag, String message) {
		debug(tag, message);
	}

	/**
	 * Logs at debug level, so it is silenced when debug logging is off.
	 */
	public static void log(String tag, String message) {
		debug(tag, message);
	}

	public static void info(String tag, String message, Throwable throwable) {
		info(tag, message + (throwable != null ? '\n' + Log.getStackTraceString(throwable) : ""));
	}

	public static void info(String tag, String message) {
		write(Log.INFO, tag, message, null);
	}

	public static void warn(String tag, String message, Throwable throwable) {
		warn(tag, message + (throwable != null ? '\n' + Log.getStackTraceString(throwable) : ""));
	}

	public static void warn(String tag, String message) {
		write(Log.WARN, tag, message, null);
	}

	public static void w(String tag, String message) {
		warn(tag, message);
	}

	public static void error(String tag, String message) {
		write(Log.ERROR, tag, message, null);
	}

	/**
	 * Only this overload passes the throwable to write; the other levels append the trace to the
	 * message themselves.
	 */
	public static void error(String tag, String message, Throwable throwable) {
		write(Log.ERROR, tag, message, throwable);
	}

	public static void b(String tag, String message) {
		error(tag, message);
	}

	public static void b(String tag, String message, Throwable throwable) {
		error(tag, message, throwable);
	}

	public static void e(String tag, String message) {
		error(tag, message);
	}

	public static void exception(String tag, String message, Throwable throwable) {
		error(tag, message, throwable);
	}
}
