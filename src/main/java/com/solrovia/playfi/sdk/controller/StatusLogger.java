package com.solrovia.playfi.sdk.controller;

/**
 * Receives the controller's diagnostic messages and errors, e.g. for crash reporting.
 */
public interface StatusLogger {

	void logMessage(String message);

	void logException(Throwable throwable);

	void reportError(Throwable throwable);

	/** Logs a message, as {@link #logMessage} does. */
	default void log(String message) {
		logMessage(message);
	}
}
