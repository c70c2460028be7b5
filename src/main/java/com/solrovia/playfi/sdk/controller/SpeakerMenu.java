/*
 * Sends one "VOLUME" command with the given text to a speaker and, only when the send succeeds,
 * calls notifyVolumeChange with the zone volume the singleton then reports, not the sent text.
 */
package com.solrovia.playfi.sdk.controller;

/**
 * Sends one speaker a volume.
 */
class SpeakerMenu implements Runnable {

	private final PlayFiSingleton singleton;
	private final int zone;
	private final String deviceId;
	private final String volume;

	SpeakerMenu(PlayFiSingleton singleton, int zone, String deviceId, String volume) {
		this.singleton = singleton;
		this.zone = zone;
		this.deviceId = deviceId;
		this.volume = volume;
	}

	@Override
	public void run() {
		if (singleton.sendToSpeaker(deviceId, "VOLUME", volume)) {
			singleton.notifyVolumeChange(zone, singleton.getZoneVolume(zone));
		}
	}
}
