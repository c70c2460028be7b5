package com.solrovia.playfi.sdk.controller;

/**
 * Asks the speakers of a zone for their state again by sending the zone's volume.
 */
class ZoneCommandTask implements Runnable {

	private final PlayFiSingleton singleton;
	private final int zone;

	ZoneCommandTask(PlayFiSingleton singleton, int zone) {
		this.singleton = singleton;
		this.zone = zone;
	}

	@Override
	public void run() {
		new VolumeUpdateRunnable(singleton, zone).run();
		singleton.notifyZoneUpdate(zone);
	}
}
