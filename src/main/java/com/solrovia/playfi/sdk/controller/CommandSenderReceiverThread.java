package com.solrovia.playfi.sdk.controller;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The command channel of one zone: sends queued commands to the zone's speakers, one after the
 * other, and hands the speakers' playback requests (play, next, previous, resume, refresh) to the
 * zone's player controller.
 */
class CommandSenderReceiverThread implements Runnable {

	final PlayFiController2 playerController;

	final int index;

	final AtomicBoolean nextInProgress = new AtomicBoolean(false);

	final AtomicBoolean nextTrackInProgress = new AtomicBoolean(false);

	final AtomicBoolean previousTrackInProgress = new AtomicBoolean(false);

	final AtomicBoolean skipInProgress = new AtomicBoolean(false);

	private final LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<>();

	private volatile boolean running;

	private volatile boolean terminating;

	private volatile InputSource2 inputSource = InputSource2.PLAY_FI;

	CommandSenderReceiverThread(PlayFiController2 playerController, int index) {
		this.playerController = playerController;
		this.index = index;
		this.running = true;
	}

	@Override
	public void run() {
		Logger.debug("sdk", "CommandSenderReceiverThread " + index + " - started");
		while (!terminating) {
			try {
				Object[] command = queue.poll(200, TimeUnit.MILLISECONDS);
				if (command != null) {
					send((String) command[0], (List<?>) command[1], (String[]) command[2]);
				}
			} catch (InterruptedException e) {
				break;
			}
		}
		running = false;
		Logger.debug("sdk", "CommandSenderReceiverThread " + index + " - terminated");
	}

	/**
	 * Queues a command for the given speaker addresses, or for all speakers of the zone when null.
	 * @param argumentCount how many of the values the command takes
	 */
	void sendCommand(CommandType command, int argumentCount, List<String> addresses, String... values) {
		if (command == CommandType.SWITCH_INPUT_CHANNEL_REQUEST && values.length > 0) {
			try {
				inputSource = InputSource2.valueOf(values[0]);
			} catch (IllegalArgumentException e) {
				Logger.warn("sdk", "CommandSenderReceiverThread - unknown input " + values[0]);
			}
		}
		sendCommand(command.getCommand(), addresses, values);
	}

	/** Queues a command by its name ("VOLUME", "MUTE", "RESTART" or a {@link CommandType} name). */
	void sendCommand(String command, List<String> addresses, String... values) {
		if (!terminating) {
			queue.add(new Object[] {command, addresses, values});
		}
	}

	private void send(String command, List<?> addresses, String[] values) {
		List<String> targets = new ArrayList<>();
		if (addresses != null) {
			for (Object address : addresses) {
				targets.add(String.valueOf(address));
			}
		} else {
			for (PlayFiDevice2 device : PlayFiSingleton.getInstance().getDevicesForZone(index)) {
				targets.addAll(device.getIpAddresses());
			}
		}
		boolean ready = PlayFiSingleton.getInstance().isReady();
		for (String target : targets) {
			if (!new SSLSocketJNI().sendCommandNegotiation(target, ready, command, values)) {
				Logger.warn("sdk", "CommandSenderReceiverThread " + index + " - " + command + " failed for " + target);
			}
		}
	}

	/** Hands a playback request of a speaker ("PLAY", "NEXT", "PREVIOUS", "RESUME", "REFRESH") to the player controller. */
	void onRequest(String request) {
		Runnable task;
		switch (request) {
			case "PLAY":
				task = new PlayTask(this);
				break;
			case "NEXT":
				task = new NextTrackTask(this);
				break;
			case "PREVIOUS":
				task = new PreviousTrackTask(this, false);
				break;
			case "RESUME":
				task = new ResumeTask(this);
				break;
			case "REFRESH":
				task = new RefreshTask(this);
				break;
			default:
				return;
		}
		new Thread(task).start();
	}

	InputSource2 getInputSource() {
		return inputSource;
	}

	void setInputSource(InputSource2 inputSource) {
		this.inputSource = inputSource;
	}

	/** Stops sending; queued commands are dropped. */
	void terminate() {
		terminating = true;
		queue.clear();
	}

	void close() {
		terminate();
	}

	boolean isTerminating() {
		return terminating && running;
	}

	boolean isRunning() {
		return running;
	}

	boolean isActive() {
		return running && !terminating;
	}
}
