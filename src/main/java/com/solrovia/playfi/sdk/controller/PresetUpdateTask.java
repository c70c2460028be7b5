/*
 * Sends one "SURROUND" command negotiation to the speaker at the given address, with the value,
 * the extra text and the option as its three arguments, and then posts a "surroundUpdate" event
 * for the config's id: "success" with 0, or "failure" with -1.
 */
package com.solrovia.playfi.sdk.controller;

/**
 * Sends a surround set's new settings to its front speaker.
 */
class PresetUpdateTask implements Runnable {

	private final PlayFiSingleton singleton;
	private final HomeTheaterConfig preset;
	private final String value;
	private final String ipAddress;
	private final String extra;
	private final int option;

	PresetUpdateTask(PlayFiSingleton singleton, HomeTheaterConfig preset, String value, String ipAddress, String extra, int option) {
		this.singleton = singleton;
		this.preset = preset;
		this.value = value;
		this.ipAddress = ipAddress;
		this.extra = extra;
		this.option = option;
	}

	@Override
	public void run() {
		// The option goes out as decimal text, so 3 is sent as "3", and the singleton's readiness
		// goes with the negotiation.
		boolean sent = new SSLSocketJNI().sendCommandNegotiation(ipAddress, singleton.isReady(), "SURROUND",
				new String[] {value, extra, Integer.toString(option)});
		singleton.postListenerEvent(preset.getId(), sent ? "success" : "failure", "surroundUpdate", sent ? 0 : -1);
	}
}
