/*
 * Asks the speaker at the given address to link each id of the config except hostNotToTry, at the
 * zone's volume, and marks each link that succeeds in the network information.
 */
package com.solrovia.playfi.sdk.controller;

/**
 * Links the speakers of a surround set, other than the one not to try, to a zone's primary.
 */
class TryLinkTask implements Runnable {

	private final PlayFiSingleton singleton;
	private final HomeTheaterConfig config;
	private final String hostNotToTry;
	private final String address;
	private final String primary;
	private final int zone;

	TryLinkTask(PlayFiSingleton singleton, HomeTheaterConfig config, String hostNotToTry, String address, String primary, int zone) {
		this.singleton = singleton;
		this.config = config;
		this.hostNotToTry = hostNotToTry;
		this.address = address;
		this.primary = primary;
		this.zone = zone;
	}

	@Override
	public void run() {
		NetworkInfo2 info = singleton.getNetworkInformation();
		for (String id : config.getDeviceIds()) {
			// equals is called on the config's id, so a null hostNotToTry skips no id; with no
			// network information the links are still tried but none is recorded.
			if (!id.equals(hostNotToTry) && new SSLSocketJNI().remoteLinkingNegotiation(true, address, id,
					singleton.getVolume(zone), false, 20) && info != null) {
				info.setLinkStateForDeviceId(id, true, zone);
			}
		}
	}
}
