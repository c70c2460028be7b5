/*
 * Resolves the primary's address, asks SSLSocketJNI to link the target device to it, records the
 * link in the network information on success, and posts the outcome as a listener event tagged
 * with source.
 */
package com.solrovia.playfi.sdk.controller;

/**
 * Links a speaker to the primary speaker of a zone.
 */
class PairingAttemptRunnable implements Runnable {

	private final PlayFiSingleton singleton;
	private final int zone;
	private final String source;
	private final String primaryId;
	private final String targetDeviceId;

	PairingAttemptRunnable(PlayFiSingleton singleton, int zone, String source, String primaryId, String targetDeviceId) {
		this.singleton = singleton;
		this.zone = zone;
		this.source = source;
		this.primaryId = primaryId;
		this.targetDeviceId = targetDeviceId;
	}

	@Override
	public void run() {
		String primaryAddress = singleton.getIpAddressOfDevice(primaryId);
		// The zone's volume is read when the task runs, not when it is built; with no address, no
		// link is attempted and failure is reported.
		boolean linked = primaryAddress != null
				&& new SSLSocketJNI().remoteLinkingNegotiation(true, primaryAddress, targetDeviceId, singleton.getVolume(zone), false, 20);
		NetworkInfo2 info = singleton.getNetworkInformation();
		// If the network information is missing, the link is not recorded, but success is still
		// posted.
		if (linked && info != null) {
			info.setLinkStateForDeviceId(targetDeviceId, true, zone);
		}
		// 0 marks success and -1 marks failure, as in the negotiation events.
		singleton.postListenerEvent(targetDeviceId, linked ? "success" : "failure", source, linked ? 0 : -1);
	}
}
