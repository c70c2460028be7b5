/*
 * Holds one surround set and its flags so that a device event listener can be called with them
 * later, on whichever thread runs this task.
 */
package com.solrovia.playfi.sdk.controller;

/**
 * Hands a device event listener a surround set's event.
 */
class DeviceEventTask implements Runnable {

	private final PlayFiSingleton singleton;
	private final DeviceEventListener listener;
	private final HomeTheaterConfig device;
	private final String flags;

	DeviceEventTask(PlayFiSingleton singleton, DeviceEventListener listener, HomeTheaterConfig device, String flags) {
		this.singleton = singleton;
		this.listener = listener;
		this.device = device;
		this.flags = flags;
	}

	@Override
	public void run() {
		// An exception thrown by the listener ends this run and reaches the thread running the
		// task.
		listener.onDeviceEvent(device, flags);
	}
}
