package com.solrovia.playfi.sdk.controller;

/**
 * Links the second speaker of a stereo pair to the zone whose primary is the first.
 */
class PairingStateRunnable implements Runnable {

	private final PlayFiSingleton singleton;
	private final int zone;
	private final String targetDeviceId;

	PairingStateRunnable(PlayFiSingleton singleton, int zone, String targetDeviceId) {
		this.singleton = singleton;
		this.zone = zone;
		this.targetDeviceId = targetDeviceId;
	}

	@Override
	public void run() {
		NetworkInfo2 info = singleton.getNetworkInformation();
		if (info != null) {
			info.setLinkStateForDeviceId(targetDeviceId, true, zone);
		}
		singleton.updateZoneDeviceList(targetDeviceId, true, zone);
	}
}
