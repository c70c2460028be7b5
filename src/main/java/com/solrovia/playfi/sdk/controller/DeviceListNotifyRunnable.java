/*
 * Does the same as DeviceListChangedRunnable: it keeps a listener and a list of surround sets and
 * later calls the listener's onDeviceListChanged with that list.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.List;

/**
 * Hands a listener the changed list of surround sets.
 */
class DeviceListNotifyRunnable implements Runnable {

	private final PlayFiSingleton singleton;
	private final DeviceListListener listener;
	private final List<HomeTheaterConfig> devices;

	DeviceListNotifyRunnable(PlayFiSingleton singleton, DeviceListListener listener, List<HomeTheaterConfig> devices) {
		this.singleton = singleton;
		this.listener = listener;
		this.devices = devices;
	}

	@Override
	public void run() {
		// The list is passed on as it was given, with no copy made here.
		listener.onDeviceListChanged(devices);
	}
}
