/*
 * Sends each speaker id of the zone's devices that the network information links to the zone its
 * recorded volume, then calls notifyVolumeChange with the zone volume.
 */
package com.solrovia.playfi.sdk.controller;

/**
 * Sends each speaker of a zone the volume that the network information holds for it.
 */
class VolumeUpdateRunnable implements Runnable {

	private final PlayFiSingleton singleton;
	private final int zone;

	VolumeUpdateRunnable(PlayFiSingleton singleton, int zone) {
		this.singleton = singleton;
		this.zone = zone;
	}

	@Override
	public void run() {
		NetworkInfo2 info = singleton.getNetworkInformation();
		// Without network information nothing is sent and no notification is made.
		if (info == null) {
			return;
		}
		for (PlayFiDevice2 device : singleton.getDevicesForZone(zone)) {
			for (String id : device.getDeviceIds()) {
				if (info.isDeviceLinkedToZone(id, zone)) {
					// The volume is rounded to the nearest integer, so 42.5 is sent as "43".
					singleton.sendToSpeaker(id, "VOLUME", Integer.toString(Math.round(info.getVolumeOf(id))));
				}
			}
		}
		singleton.notifyVolumeChange(zone, singleton.getZoneVolume(zone));
	}
}
