package com.solrovia.playfi.sdk.controller;

/**
 * Asks a speaker for its voice assistant product data, which starts its voice assistant setup.
 */
class AlexaSetupTask implements Runnable {

	private final PlayFiSingleton singleton;
	private final String ipAddress;
	private final String deviceId;

	AlexaSetupTask(PlayFiSingleton singleton, String ipAddress, String deviceId) {
		this.singleton = singleton;
		this.ipAddress = ipAddress;
		this.deviceId = deviceId;
	}

	@Override
	public void run() {
		String[] metadata = new SSLSocketJNI().requestAlexaServiceProductMetadataNegotiation(ipAddress, singleton.isReady(), 20);
		singleton.postListenerEvent(deviceId, metadata != null ? "success" : "failure", "alexaSetup", metadata != null ? 0 : -1);
	}
}
