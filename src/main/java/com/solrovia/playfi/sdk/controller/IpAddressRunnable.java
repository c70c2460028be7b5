package com.solrovia.playfi.sdk.controller;

/**
 * Tells the speaker at an address to start playing again.
 */
class IpAddressRunnable implements Runnable {

	private final PlayFiSingleton singleton;
	private final String ipAddress;

	IpAddressRunnable(PlayFiSingleton singleton, String ipAddress) {
		this.singleton = singleton;
		this.ipAddress = ipAddress;
	}

	@Override
	public void run() {
		new SSLSocketJNI().sendCommandNegotiation(ipAddress, singleton.isReady(), CommandType.RESUME_THE_AUDIO_REQUEST.getCommand(),
				new String[0]);
	}
}
