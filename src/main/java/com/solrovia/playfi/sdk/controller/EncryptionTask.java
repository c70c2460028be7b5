package com.solrovia.playfi.sdk.controller;

/**
 * Asks a speaker for its certificate signing request, with which it registers as a connected speaker.
 */
class EncryptionTask implements Runnable {

	private final PlayFiSingleton singleton;
	private final String ipAddress;
	private final String deviceId;

	EncryptionTask(PlayFiSingleton singleton, String ipAddress, String deviceId) {
		this.singleton = singleton;
		this.ipAddress = ipAddress;
		this.deviceId = deviceId;
	}

	@Override
	public void run() {
		boolean sent = new SSLSocketJNI().sendCommandNegotiation(ipAddress, singleton.isReady(),
				CommandType.ALEXA_3PDA_CERTIFICATE_SIGNING_REQUEST.getCommand(), new String[0]);
		singleton.postListenerEvent(deviceId, sent ? "success" : "failure", "encryption", sent ? 0 : -1);
	}
}
