package com.solrovia.playfi.sdk.controller;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for the speakers' announcements on a UDP port of its own. An announcement is a list of
 * "name=value" lines (id, model, serial, ip, name, firmware, volume, mute, input, pair, channel,
 * surround, groups, links, ...). After each announcement the network information is built anew
 * from the latest announcement of every speaker and handed to the controller.
 */
class AnnouncementListener implements Runnable {

	private final DatagramSocket socket;

	private final Map<String, Map<String, String>> announcements = new LinkedHashMap<>();

	private volatile boolean running = true;

	AnnouncementListener() {
		DatagramSocket opened = null;
		try {
			opened = new DatagramSocket(0);
			opened.setSoTimeout(500);
		} catch (SocketException e) {
			Logger.error("sdk", "AnnouncementListener - could not open a socket", e);
		}
		socket = opened;
	}

	/** @return the port that announcements are expected on, -1 when no socket could be opened */
	int getPort() {
		return socket != null ? socket.getLocalPort() : -1;
	}

	void stop() {
		running = false;
	}

	@Override
	public void run() {
		if (socket == null) {
			return;
		}
		byte[] buffer = new byte[4096];
		while (running) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				onAnnouncement(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
			} catch (SocketTimeoutException e) {
				// check whether to stop
			} catch (IOException e) {
				Logger.error("sdk", "AnnouncementListener - receive failed", e);
				break;
			}
		}
		socket.close();
	}

	/** Reads one announcement and hands the controller the network as it now stands. */
	void onAnnouncement(String text) {
		Map<String, String> values = parse(text);
		String id = values.get("id");
		if (id == null || values.get("ip") == null) {
			return;
		}
		NetworkInfo2 network;
		synchronized (announcements) {
			announcements.put(id, values);
			network = build(announcements.values());
		}
		PlayFiSingleton.getInstance().onDevicesAnnounced(network);
	}

	static Map<String, String> parse(String text) {
		Map<String, String> values = new HashMap<>();
		for (String line : text.split("\n")) {
			int separator = line.indexOf('=');
			if (separator > 0) {
				values.put(line.substring(0, separator).trim(), line.substring(separator + 1).trim());
			}
		}
		return values;
	}

	private static String value(Map<String, String> values, String name, String fallback) {
		String value = values.get(name);
		return value != null ? value : fallback;
	}

	/**
	 * @return the surround set of a front speaker as its channels: "$" before each, and the
	 * channel's fields split by ":" (channel code, speaker id, label, serial, address, name, flags,
	 * id, model, channel name, channel map, distance, level)
	 */
	private static String surroundRoute(Map<String, String> front, Iterable<Map<String, String>> all) {
		StringBuilder route = new StringBuilder(channel("s", front));
		String[] rears = value(front, "rear", "").split("\\|", -1);
		// one rear speaker and none on the right is the set's one rear channel
		boolean oneRear = !rears[0].contains(",") && (rears.length < 2 || rears[1].isEmpty());
		for (int side = 0; side < rears.length && side < 2; side++) {
			for (String rearId : rears[side].split(",")) {
				for (Map<String, String> rear : all) {
					if (rear.get("id").equals(rearId)) {
						route.append(channel(oneRear ? "rs" : side == 0 ? "rl" : "rr", rear));
					}
				}
			}
		}
		return route.toString();
	}

	private static String channel(String code, Map<String, String> speaker) {
		return "$" + code + ":" + speaker.get("id") + ":" + value(speaker, "name", "-") + ":" + value(speaker, "serial", "-") + ":"
				+ value(speaker, "ip", "-") + ":" + value(speaker, "name", "-") + ":0:" + speaker.get("id") + ":"
				+ value(speaker, "model", "-") + ":" + code + ":" + code + ":" + setting(speaker, "distance") + ":" + setting(speaker, "level");
	}

	/** @return a surround setting of the speaker, "0" when it has none */
	private static String setting(Map<String, String> speaker, String name) {
		String value = value(speaker, name, "");
		return value.isEmpty() ? "0" : value;
	}

	private static NetworkInfo2 build(Iterable<Map<String, String>> all) {
		NetworkInfo2 network = new NetworkInfo2();
		for (Map<String, String> values : all) {
			String id = values.get("id");
			String ip = values.get("ip");
			String name = value(values, "name", id);
			String input = value(values, "input", "PLAY_FI");
			float volume;
			try {
				volume = Float.parseFloat(value(values, "volume", "25"));
			} catch (NumberFormatException e) {
				volume = 25f;
			}
			String surround = value(values, "surround", "");
			List<SessionResource> members = new ArrayList<>();
			NetworkEntry entry = network.addDevice(
					id, id, id + ";" + value(values, "model", ""), ip, "null",   // id, id, key, address, paired address
					value(values, "serial", ""), name, ip, value(values, "linked", "").isEmpty() ? "null" : values.get("linked"), // serial, name, address, the speaker it is linked to
					volume, false, 3,                                            // volume, default volume, signal level
					value(values, "model", ""), value(values, "firmware", ""), value(values, "channels", ""), name, // model, firmware, channel map, zone name
					"", "receiver".equals(surround) ? "receiver" : "speaker", null, "", // bluetooth address, role, bluetooth state, -
					-1, input, id, "PlayFi", "wireless$",                        // pairing state, source, group id (a session is known by its primary's), platform, network
					"front".equals(surround) ? surroundRoute(values, all) : null, // surround set
					"", "null", input, "",                                       // channel info, paired address, current input, -
					value(values, "pair", ""), value(values, "channel", "s"), "0", // pair name, stereo channel, feature bits
					"UPDATING".equals(values.get("update")) ? "1" : "0",       // update in progress
					"", "", "", "", "", "", "", members);
			if (entry == null) {
				continue;
			}
			entry.setAnnounced(values);
			for (String linked : value(values, "links", "").split(",")) {
				if (!linked.isEmpty()) {
					entry.updateLinkedDevice(linked, true);
				}
			}
		}
		return network;
	}
}
