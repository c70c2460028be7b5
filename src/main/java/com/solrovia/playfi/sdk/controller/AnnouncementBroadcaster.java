package com.solrovia.playfi.sdk.controller;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Asks the speakers on the network to announce themselves: every 2 seconds, up to 5 times, it
 * sends "DISCOVER port" (the port of the announcement listener) to the discovery port of the
 * network's broadcast address. The system properties "playfi.discovery.address" and
 * "playfi.discovery.port" point it elsewhere, e.g. at this machine.
 */
class AnnouncementBroadcaster implements Runnable {

	/** UDP port that the speakers listen on for discovery requests. */
	static final int DISCOVERY_PORT = 47321;

	private static final int ATTEMPTS = 5;

	private volatile boolean running = true;

	void stop() {
		running = false;
	}

	@Override
	public void run() {
		PlayFiSingleton singleton = PlayFiSingleton.getInstance();
		for (int attempt = 0; attempt < ATTEMPTS && running; attempt++) {
			int listenerPort = singleton.getAnnouncementListenerPort();
			InetAddress address = discoveryAddress(singleton);
			if (listenerPort > 0 && address != null) {
				byte[] data = ("DISCOVER " + listenerPort).getBytes(StandardCharsets.UTF_8);
				try (DatagramSocket socket = new DatagramSocket()) {
					socket.setBroadcast(true);
					socket.send(new DatagramPacket(data, data.length, address, Integer.getInteger("playfi.discovery.port", DISCOVERY_PORT)));
					singleton.markAnnounceTime();
				} catch (IOException e) {
					Logger.error("sdk", "AnnouncementBroadcaster - could not send the discovery request", e);
				}
			}
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static InetAddress discoveryAddress(PlayFiSingleton singleton) {
		String configured = System.getProperty("playfi.discovery.address");
		if (configured != null) {
			try {
				return InetAddress.getByName(configured);
			} catch (IOException e) {
				Logger.error("sdk", "AnnouncementBroadcaster - bad discovery address " + configured, e);
				return null;
			}
		}
		return singleton.getBroadcastAddress2();
	}
}
