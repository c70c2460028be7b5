/*
 * Holds a listener and the surround sets that changed, and calls the listener's onDeviceUpdated
 * with them when run, not onDeviceListChanged.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.List;

/**
 * Hands a listener the surround sets that changed.
 */
class DeviceListTask implements Runnable {

	private final PlayFiSingleton singleton;
	private final DeviceListListener listener;
	private final List<HomeTheaterConfig> changes;

	DeviceListTask(PlayFiSingleton singleton, DeviceListListener listener, List<HomeTheaterConfig> changes) {
		this.singleton = singleton;
		this.listener = listener;
		this.changes = changes;
	}

	@Override
	public void run() {
		// Only the changed sets are passed, as the same list object the constructor got.
		listener.onDeviceUpdated(changes);
	}
}
