/*
 * Sends one speaker its volume as decimal text in a "VOLUME" command and, only on success, calls
 * notifyVolumeChange with the zone volume the singleton reports afterwards.
 */
package com.solrovia.playfi.sdk.controller;

/**
 * Sends one speaker of a zone a volume.
 */
class ZoneVolumeTask implements Runnable {

	private final PlayFiSingleton singleton;
	private final int zone;
	private final String deviceId;
	private final int volume;

	ZoneVolumeTask(PlayFiSingleton singleton, int zone, String deviceId, int volume) {
		this.singleton = singleton;
		this.zone = zone;
		this.deviceId = deviceId;
		this.volume = volume;
	}

	@Override
	public void run() {
		if (singleton.sendToSpeaker(deviceId, "VOLUME", Integer.toString(volume))) {
			singleton.notifyVolumeChange(zone, singleton.getZoneVolume(zone));
		}
	}
}
