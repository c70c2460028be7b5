/*
 * Turns each speaker id into its IP address and hands the whole list to the zone's command
 * channel, or, with no channel, sends each address its own negotiation with no arguments.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.ArrayList;

/**
 * Sends a command over a zone's command channel to the speakers with the given ids.
 */
class SendCommandTask implements Runnable {

	private final PlayFiSingleton singleton;
	private final int zone;
	private final ArrayList<String> deviceIds;
	private final String command;

	SendCommandTask(PlayFiSingleton singleton, int zone, ArrayList<String> deviceIds, String command) {
		this.singleton = singleton;
		this.zone = zone;
		this.deviceIds = deviceIds;
		this.command = command;
	}

	@Override
	public void run() {
		ArrayList<String> addresses = new ArrayList<>();
		for (String id : deviceIds) {
			String address = singleton.getIpAddressOfDevice(id);
			// An id with no known address is passed on as is, so the list keeps one entry per id,
			// in the ids' order.
			addresses.add(address != null ? address : id);
		}
		CommandSenderReceiverThread channel = singleton.channels[zone];
		if (channel != null) {
			channel.sendCommand(command, addresses);
		} else {
			for (String address : addresses) {
				new SSLSocketJNI().sendCommandNegotiation(address, singleton.isReady(), command, new String[0]);
			}
		}
	}
}
