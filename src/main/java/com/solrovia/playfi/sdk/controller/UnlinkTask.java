/*
 * Asks the zone's primary speaker to unlink the device, then marks it unlinked, removes it from
 * the zone's device list and calls notifyZoneUpdate.
 */
package com.solrovia.playfi.sdk.controller;

/**
 * Takes a speaker out of a zone.
 */
class UnlinkTask implements Runnable {

	private final PlayFiSingleton singleton;
	private final int zone;
	private final String deviceId;

	UnlinkTask(PlayFiSingleton singleton, int zone, String deviceId) {
		this.singleton = singleton;
		this.zone = zone;
		this.deviceId = deviceId;
	}

	@Override
	public void run() {
		String primaryId = singleton.getCurrentPrimarySpeakerDeviceId(zone);
		String primaryAddress = primaryId != null ? singleton.getIpAddressOfDevice(primaryId) : null;
		// With no known primary address no request is sent, yet the local records below are still
		// cleared, so the zone shows the speaker removed whether or not the speaker took it.
		if (primaryAddress != null) {
			new SSLSocketJNI().remoteLinkingNegotiation(false, primaryAddress, deviceId, 0, false, 20);
		}
		NetworkInfo2 info = singleton.getNetworkInformation();
		if (info != null) {
			info.setLinkStateForDeviceId(deviceId, false, zone);
		}
		singleton.updateZoneDeviceList(deviceId, false, zone);
		singleton.notifyZoneUpdate(zone);
	}
}
