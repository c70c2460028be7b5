package com.solrovia.playfi.sdk.controller;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the speakers on the home network (a device that can't be had here): a few
 * simulated speakers with loopback addresses (127.0.0.x) whose state changes with the commands
 * that {@link SSLSocketJNI} hands them. They answer a discovery request ("DISCOVER") on a UDP port
 * on this machine with one announcement each, and announce again to the last discoverer whenever
 * their state changes and every few seconds. An announcement is a list of "name=value" lines; a
 * speaker that others are linked to names them under "links". The discovery request "DISCOVER
 * port" asks for the announcements on that port of the sender. A new speaker waits for setup off the
 * home network (its setup hotspot is the phone's Wi-Fi scan) until its WPS button and then the
 * router's are pressed: it joins the home network and announces itself like the others.
 */
public final class SimulatedSpeakers {

	/** UDP port that the speakers listen on for discovery requests, unless set otherwise. */
	public static final int DEFAULT_PORT = 47321;

	/**
	 * Models of the simulated speakers, as the speakers report them (models that the app knows): a
	 * small one, and a larger one with the voice assistant built in and an optical input.
	 */
	static final String SMALL_MODEL = "PLAYSOLO";
	static final String LARGE_MODEL = "HELO_OAWL_AVS";

	/** How often the speakers announce themselves without being asked. */
	private static final long PULSE_MILLIS = 5000;

	/** One simulated speaker. */
	static final class Speaker {
		final String id;
		final String model;
		final String serial;
		final String ip;
		String name;
		String firmware;
		int volume = 25;
		boolean muted;
		boolean standby;
		/** Distance from the listener, as the surround setup gave it; "" when none. */
		String distance = "";
		/** Relative level in the surround set, as the surround setup gave it. */
		String level = "0";
		/** Music service account that the speaker was signed in to (content type:user name); "" when none. */
		String service = "";
		String input = "PLAY_FI";
		/** Whether the speaker sends its input to the speakers linked to it, and plays it itself then. */
		boolean redistributing;
		boolean localStream = true;
		String transport = "STOPPED";
		boolean shuffle;
		String repeat = "OFF";
		/** Name of the stereo pair or surround set, "" when none. */
		String pairName = "";
		/** "s" plays both channels, "l" and "r" one side of a stereo pair. */
		String channel = "s";
		/** Surround role: "" for none, "front" or "rear". */
		String surround = "";
		/** Rear speakers of a front speaker: the left ones and the right ones, split by "|". */
		String rear = "";
		final Set<String> groups = new LinkedHashSet<>();
		/** The hardware preset buttons, by preset index: each one's fields as the speaker reports them. */
		final Map<Integer, List<String>> presets = new TreeMap<>();
		int restarts;
		String update = "IDLE";
		String linkedTo = "";
		String locale = "en-US";
		/** Whether the voice assistant is signed in on the speaker, and its sounds (notifications, start and end of a request). */
		boolean alexa;
		boolean notificationSounds = true;
		boolean requestSoundStart;
		boolean requestSoundEnd;
		/** Whether the speaker holds a connected-speaker registration: it made its certificate signing request for one, and wasn't signed out since. */
		boolean registered;

		Speaker(int index, String name, String model, String firmware) {
			this.id = String.format("PF%04d", index);
			this.model = model;
			this.serial = "SN" + (1000 + index);
			this.ip = "127.0.0." + (index + 1);
			this.name = name;
			this.firmware = firmware;
		}

		synchronized String announcement() {
			StringBuilder text = new StringBuilder();
			text.append("id=").append(id).append('\n');
			text.append("model=").append(model).append('\n');
			text.append("serial=").append(serial).append('\n');
			text.append("ip=").append(ip).append('\n');
			text.append("name=").append(name).append('\n');
			text.append("firmware=").append(firmware).append('\n');
			text.append("volume=").append(volume).append('\n');
			text.append("mute=").append(muted ? 1 : 0).append('\n');
			text.append("standby=").append(standby ? 1 : 0).append('\n');
			text.append("distance=").append(distance).append('\n');
			text.append("level=").append(level).append('\n');
			text.append("service=").append(service).append('\n');
			// the larger model has the voice assistant built in; every model can be controlled from its app
			text.append("avs=").append(LARGE_MODEL.equals(model) ? 1 : 0).append('\n');
			text.append("connectedSpeaker=1\n");
			text.append("alexa=").append(alexa ? 1 : 0).append('\n');
			text.append("alexa3pda=").append(registered ? 1 : 0).append('\n');
			text.append("avsNotificationSounds=").append(notificationSounds ? 1 : 0).append('\n');
			text.append("avsRequestSoundStart=").append(requestSoundStart ? 1 : 0).append('\n');
			text.append("avsSounds=").append(requestSoundEnd ? 1 : 0).append('\n');
			text.append("input=").append(input).append('\n');
			// the larger model has an optical input beside its line-in
			text.append("inputs=").append(LARGE_MODEL.equals(model) ? "LINE_IN,OPTICAL" : "LINE_IN").append('\n');
			// the channel map: both models have four channels, which their hardware preset buttons play on
			text.append("channels=1,2,3,4\n");
			text.append("redistributing=").append(redistributing ? 1 : 0).append('\n');
			text.append("localStream=").append(localStream ? 1 : 0).append('\n');
			text.append("transport=").append(transport).append('\n');
			text.append("shuffle=").append(shuffle ? 1 : 0).append('\n');
			text.append("repeat=").append(repeat).append('\n');
			text.append("pair=").append(pairName).append('\n');
			text.append("channel=").append(channel).append('\n');
			text.append("surround=").append(surround).append('\n');
			text.append("rear=").append(rear).append('\n');
			text.append("groups=").append(String.join(",", groups)).append('\n');
			text.append("restarts=").append(restarts).append('\n');
			text.append("update=").append(update).append('\n');
			text.append("linked=").append(linkedTo).append('\n');
			return text.toString();
		}
	}

	private static final Map<String, Speaker> SPEAKERS = new LinkedHashMap<>();

	/** New speakers waiting for setup off the home network, by id, and whether their WPS button was pressed. */
	private static final Map<String, Speaker> WAITING = new LinkedHashMap<>();

	private static final Set<String> WPS_PRESSED = new LinkedHashSet<>();

	private static DatagramSocket socket;

	private static SocketAddress lastDiscoverer;

	static {
		reset();
	}

	private SimulatedSpeakers() {
	}

	/** Puts the speakers back into their first state. */
	public static synchronized void reset() {
		SPEAKERS.clear();
		add(new Speaker(1, "Kitchen", SMALL_MODEL, "245100"));
		add(new Speaker(2, "Living Room", LARGE_MODEL, "245100"));
		add(new Speaker(3, "Den Left", SMALL_MODEL, "244900"));
		add(new Speaker(4, "Den Right", SMALL_MODEL, "244900"));
		WAITING.clear();
		WPS_PRESSED.clear();
		Speaker fresh = new Speaker(9, SMALL_MODEL, SMALL_MODEL, "245100");
		WAITING.put(fresh.id, fresh);
	}

	/** The WPS button of the new speaker with that id was pressed: it joins the home network when the router's is pressed. */
	public static synchronized void pressWpsButton(String id) {
		if (WAITING.containsKey(id)) {
			WPS_PRESSED.add(id);
		}
	}

	/** The router's WPS button was pressed: the new speakers whose WPS button was pressed join the home network. */
	public static void pressRouterWpsButton() {
		List<Speaker> joined = new ArrayList<>();
		synchronized (SimulatedSpeakers.class) {
			for (String id : WPS_PRESSED) {
				Speaker speaker = WAITING.remove(id);
				add(speaker);
				joined.add(speaker);
			}
			WPS_PRESSED.clear();
		}
		for (Speaker speaker : joined) {
			announce(speaker);
		}
	}

	private static void add(Speaker speaker) {
		SPEAKERS.put(speaker.ip, speaker);
	}

	/** Starts answering discovery requests on the given UDP port of this machine; does nothing when running. */
	public static synchronized void start(int port) throws IOException {
		if (socket != null) {
			return;
		}
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread thread = new Thread(SimulatedSpeakers::serve, "SimulatedSpeakers");
		thread.setDaemon(true);
		thread.start();
	}

	/** Stops answering discovery requests. */
	public static synchronized void stop() {
		if (socket != null) {
			socket.close();
			socket = null;
		}
		lastDiscoverer = null;
	}

	private static void serve() {
		DatagramSocket own = socket;
		byte[] buffer = new byte[512];
		long lastPulse = System.currentTimeMillis();
		while (own != null && !own.isClosed()) {
			try {
				if (System.currentTimeMillis() - lastPulse >= PULSE_MILLIS) {
					// the speakers announce themselves now and then, which keeps their zones alive
					lastPulse = System.currentTimeMillis();
					for (Speaker speaker : all()) {
						announce(speaker);
					}
				}
				DatagramPacket request = new DatagramPacket(buffer, buffer.length);
				try {
					own.setSoTimeout(500);
					own.receive(request);
				} catch (java.net.SocketTimeoutException e) {
					continue;
				}
				String text = new String(request.getData(), 0, request.getLength(), StandardCharsets.UTF_8).trim();
				if (text.startsWith("DISCOVER")) {
					// "DISCOVER <port>" asks for the announcements on that port of the sender
					String[] parts = text.split(" ");
					int port = parts.length > 1 ? Integer.parseInt(parts[1]) : request.getPort();
					synchronized (SimulatedSpeakers.class) {
						lastDiscoverer = new InetSocketAddress(request.getAddress(), port);
					}
					for (Speaker speaker : all()) {
						announce(speaker);
					}
				}
			} catch (IOException e) {
				return;
			}
		}
	}

	static synchronized List<Speaker> all() {
		return new ArrayList<>(SPEAKERS.values());
	}

	/** @return the speaker with the given address or id, null when there is none */
	static synchronized Speaker find(String addressOrId) {
		if (addressOrId == null) {
			return null;
		}
		Speaker speaker = SPEAKERS.get(addressOrId);
		if (speaker == null) {
			for (Speaker candidate : SPEAKERS.values()) {
				if (candidate.id.equals(addressOrId) || candidate.serial.equals(addressOrId)) {
					return candidate;
				}
			}
		}
		return speaker;
	}

	/** Held while an announcement is written and sent, so that announcements go out in the order of their state. */
	private static final Object SENDING = new Object();

	/**
	 * Sends the speaker's announcement to the last discoverer, as a real speaker does on a change.
	 * An announcement is written and sent in one step: one written before a change (an answer to a
	 * discovery request, a pulse) can't go out after the announcement of that change.
	 */
	static void announce(Speaker speaker) {
		synchronized (SENDING) {
			send(speaker);
		}
	}

	private static void send(Speaker speaker) {
		DatagramSocket own;
		SocketAddress target;
		synchronized (SimulatedSpeakers.class) {
			own = socket;
			target = lastDiscoverer;
		}
		if (own == null || target == null || speaker == null) {
			return;
		}
		StringBuilder links = new StringBuilder();
		for (Speaker other : all()) {
			if (speaker.id.equals(other.linkedTo)) {
				links.append(links.length() > 0 ? "," : "").append(other.id);
			}
		}
		byte[] data = (speaker.announcement() + "links=" + links + "\n").getBytes(StandardCharsets.UTF_8);
		try {
			own.send(new DatagramPacket(data, data.length, target));
		} catch (IOException ignored) {
			// the controller stopped listening
		}
	}
}
