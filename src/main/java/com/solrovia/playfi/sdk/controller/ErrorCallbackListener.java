package com.solrovia.playfi.sdk.controller;

/**
 * Receives the player's diagnostic messages.
 */
public interface ErrorCallbackListener {

	void logMessage(String message);

	void logError(Throwable throwable);
}
