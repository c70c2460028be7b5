/*
 * Hands the volume and the zone to the singleton's setZoneVolume, volume first; the task adds no
 * check or notification of its own.
 */
package com.solrovia.playfi.sdk.controller;

/**
 * Sets the volume of a zone's speakers.
 */
class StartSpeakerTask implements Runnable {

	private final PlayFiSingleton singleton;
	private final int zone;
	private final int volume;

	StartSpeakerTask(PlayFiSingleton singleton, int zone, int volume) {
		this.singleton = singleton;
		this.zone = zone;
		this.volume = volume;
	}

	@Override
	public void run() {
		singleton.setZoneVolume(volume, zone);
	}
}
