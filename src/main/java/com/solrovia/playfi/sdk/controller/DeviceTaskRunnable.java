/*
 * Sends one speaker, named by its id, a VOLUME command through the singleton when run.
 */
package com.solrovia.playfi.sdk.controller;

/**
 * Sends one speaker its volume level.
 */
class DeviceTaskRunnable implements Runnable {

	private final PlayFiSingleton singleton;
	private final String deviceId;
	private final int value;

	DeviceTaskRunnable(PlayFiSingleton singleton, String deviceId, int value) {
		this.singleton = singleton;
		this.deviceId = deviceId;
		this.value = value;
	}

	@Override
	public void run() {
		// The level goes as a decimal string, so 30 becomes "30" and -5 becomes "-5".
		singleton.sendToSpeaker(deviceId, "VOLUME", Integer.toString(value));
	}
}
