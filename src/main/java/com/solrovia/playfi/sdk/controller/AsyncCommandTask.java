/*
 * Builds one UDP datagram from a group command and sends it once to the given address and port; no
 * answer is read and nothing is retried.
 */
package com.solrovia.playfi.sdk.controller;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Sends a group command as one UDP datagram ("command group uuids payload") to a speaker's port.
 */
class AsyncCommandTask implements Runnable {

	private final PlayFiSingleton singleton;
	private final String address;
	private final String port;
	private final String uuids;
	private final String groupName;
	private final String command;
	private final String payload;

	AsyncCommandTask(PlayFiSingleton singleton, String address, String port, String uuids, String groupName, String command,
			String payload) {
		this.singleton = singleton;
		this.address = address;
		this.port = port;
		this.uuids = uuids;
		this.groupName = groupName;
		this.command = command;
		this.payload = payload;
	}

	@Override
	public void run() {
		// Fields are joined by single spaces in the order command, group name, uuids, payload and
		// encoded as UTF-8, so "X", "g", "u", "p" becomes "X g u p"; a null field becomes the text
		// "null".
		byte[] data = (command + " " + groupName + " " + uuids + " " + payload).getBytes(StandardCharsets.UTF_8);
		try (DatagramSocket socket = new DatagramSocket()) {
			// The address is resolved and the port string parsed on each run, so a port that isn't
			// a number fails here with a NumberFormatException.
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(address), Integer.parseInt(port)));
		} catch (IOException | NumberFormatException e) {
			Logger.error("sdk", "AsyncCommandTask - " + command + " to " + address + ":" + port + " failed", e);
		}
	}
}
