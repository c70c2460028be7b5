package com.solrovia.playfi.sdk.controller;

/**
 * Links a speaker into the redistribution zone, whose primary speaker passes its audio on, and
 * records whether the speaker took the link.
 */
class RedistributionRunnable implements Runnable {

	private final PlayFiSingleton singleton;
	private final int zone;
	private final String deviceId;

	RedistributionRunnable(PlayFiSingleton singleton, int zone, String deviceId) {
		this.singleton = singleton;
		this.zone = zone;
		this.deviceId = deviceId;
	}

	@Override
	public void run() {
		String primaryId = singleton.getCurrentPrimarySpeakerDeviceId(zone);
		String primaryAddress = primaryId != null ? singleton.getIpAddressOfDevice(primaryId) : null;
		boolean linked = primaryAddress != null && new SSLSocketJNI().remoteLinkingNegotiation(true, primaryAddress, deviceId,
				singleton.getVolume(zone), false, 20);
		NetworkInfo2 info = singleton.getNetworkInformation();
		if (linked && info != null) {
			info.setLinkStateForDeviceId(deviceId, true, zone);
		}
		singleton.setRedistributionEnabled(linked);
	}
}
