package com.solrovia.playfi.sdk.controller;

/**
 * Pairs a zone again with the speaker it was paired to; when that speaker is gone, the zone goes
 * back to searching.
 */
class ReconnectionRunnable implements Runnable {

	private final PlayFiSingleton singleton;
	private final int zone;

	ReconnectionRunnable(PlayFiSingleton singleton, int zone) {
		this.singleton = singleton;
		this.zone = zone;
	}

	@Override
	public void run() {
		String deviceId = singleton.getCurrentPrimarySpeakerDeviceId(zone);
		if (deviceId == null || !singleton.pairZone(zone, deviceId, singleton.getVolume(zone), false)) {
			singleton.setPairingState(PairingState.SEARCHING_FOR_PLAYFI_DEVICES_STATE, zone);
			singleton.restartDiscovery();
		}
	}
}
