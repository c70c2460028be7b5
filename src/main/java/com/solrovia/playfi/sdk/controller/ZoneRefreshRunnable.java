package com.solrovia.playfi.sdk.controller;

/**
 * Tells the listener that a zone's state changed.
 */
class ZoneRefreshRunnable implements Runnable {

	private final PlayFiSingleton singleton;
	private final int zone;

	ZoneRefreshRunnable(PlayFiSingleton singleton, int zone) {
		this.singleton = singleton;
		this.zone = zone;
	}

	@Override
	public void run() {
		singleton.notifyZoneUpdate(zone);
	}
}
