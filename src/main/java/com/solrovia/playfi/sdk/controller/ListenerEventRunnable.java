/*
 * Holds the result of one speaker request (device id, status, method and error number) and passes
 * it to the handler's onListenerEvent when run, so the handler can be called on another thread.
 */
package com.solrovia.playfi.sdk.controller;

/**
 * Hands a handler the result of a request to a speaker.
 */
class ListenerEventRunnable implements Runnable {

	private final PlayFiSingleton singleton;
	private final Handler2 handler;
	private final String deviceId;
	private final String status;
	private final String method;
	private final int error;

	ListenerEventRunnable(PlayFiSingleton singleton, Handler2 handler, String deviceId, String status, String method, int error) {
		this.singleton = singleton;
		this.handler = handler;
		this.deviceId = deviceId;
		this.status = status;
		this.method = method;
		this.error = error;
	}

	@Override
	public void run() {
		// The four values reach the handler unchanged and in the order the constructor got them.
		handler.onListenerEvent(deviceId, status, method, error);
	}
}
