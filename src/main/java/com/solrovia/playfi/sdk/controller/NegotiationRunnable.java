/*
 * Sends one negotiation command when run. It resolves the device's address through the singleton,
 * sends the command over a new SSLSocketJNI, and posts a success or failure listener event
 * carrying actionId.
 */
package com.solrovia.playfi.sdk.controller;

/**
 * Sends a speaker a negotiation message of the given type with its values, and reports the
 * result to the handlers.
 */
class NegotiationRunnable implements Runnable {

	private final PlayFiSingleton singleton;
	private final int messageType;
	private final String deviceId;
	private final String value1;
	private final String value2;
	private final String value3;
	private final String groupName;
	private final String actionId;
	private final String param;
	private final String destination;

	NegotiationRunnable(PlayFiSingleton singleton, int messageType, String deviceId, String value1, String value2, String value3,
			String groupName, String actionId, String param, String destination) {
		this.singleton = singleton;
		this.messageType = messageType;
		this.deviceId = deviceId;
		this.value1 = value1;
		this.value2 = value2;
		this.value3 = value3;
		this.groupName = groupName;
		this.actionId = actionId;
		this.param = param;
		this.destination = destination;
	}

	@Override
	public void run() {
		String address = singleton.getIpAddressOfDevice(deviceId);
		// A null address skips the send, so an unknown device reports failure without a connection
		// being opened. The command name is the prefix plus the number (type 3 gives
		// "NEGOTIATION_3"), and the seven values go in this fixed order.
		boolean sent = address != null && new SSLSocketJNI().sendCommandNegotiation(address, singleton.isReady(),
				"NEGOTIATION_" + messageType, new String[] {value1, value2, value3, groupName, actionId, param, destination});
		// The last argument is 0 on success and -1 on failure.
		singleton.postListenerEvent(deviceId, sent ? "success" : "failure", actionId, sent ? 0 : -1);
	}
}
