package com.solrovia.playfi.sdk.controller;

/**
 * Sends a volume to the speakers of a zone and records it for the zone's slot.
 */
class VolumeUpdateTask implements Runnable {

	private final PlayFiSingleton singleton;
	private final int zone;
	private final String value;
	private final int slot;

	VolumeUpdateTask(PlayFiSingleton singleton, int zone, String value, int slot) {
		this.singleton = singleton;
		this.zone = zone;
		this.value = value;
		this.slot = slot;
	}

	@Override
	public void run() {
		for (PlayFiDevice2 device : singleton.getDevicesForZone(zone)) {
			for (String id : device.getDeviceIds()) {
				singleton.sendToSpeaker(id, "VOLUME", value);
			}
		}
		if (slot != -1) {
			singleton.setVolume(slot, zone);
		}
	}
}
