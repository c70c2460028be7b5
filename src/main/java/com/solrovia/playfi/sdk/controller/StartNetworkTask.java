package com.solrovia.playfi.sdk.controller;

/**
 * Signs the speaker that leads a zone in to a music service, as the player asks when it starts a
 * service on the zone: the account's user name and token, the service's content type, extra data
 * and whether the speaker loops the stream back.
 */
class StartNetworkTask implements Runnable {

	private final PlayFiSingleton singleton;
	private final int zone;
	private final String username;
	private final String token;
	private final String contentType;
	private final String extra;
	private final boolean loopback;

	StartNetworkTask(PlayFiSingleton singleton, int zone, String username, String token, String contentType, String extra,
			boolean loopback) {
		this.singleton = singleton;
		this.zone = zone;
		this.username = username;
		this.token = token;
		this.contentType = contentType;
		this.extra = extra;
		this.loopback = loopback;
	}

	@Override
	public void run() {
		String primary = singleton.getCurrentPrimarySpeakerDeviceId(zone);
		if (primary == null || !singleton.sendToSpeaker(primary, "SERVICE_LOGIN", username, token, contentType, extra, loopback ? "1" : "0")) {
			Logger.error("sdk", "StartNetworkTask - the service sign-in didn't reach the speaker of zone " + zone);
		}
	}
}
