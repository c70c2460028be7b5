/*
 * Captures a device id and group size at construction and, when run on whatever thread executes
 * it, passes both unchanged to the handler's onListenerStatus callback.
 */
package com.solrovia.playfi.sdk.controller;

/**
 * Hands a handler the size of a speaker's group.
 */
class ListenerStatusRunnable implements Runnable {

	private final PlayFiSingleton singleton;
	private final Handler2 handler;
	private final String deviceId;
	private final int groupSize;

	ListenerStatusRunnable(PlayFiSingleton singleton, Handler2 handler, String deviceId, int groupSize) {
		this.singleton = singleton;
		this.handler = handler;
		this.deviceId = deviceId;
		this.groupSize = groupSize;
	}

	@Override
	public void run() {
		handler.onListenerStatus(deviceId, groupSize);
	}
}
