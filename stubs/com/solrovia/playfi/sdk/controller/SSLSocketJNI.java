package com.solrovia.playfi.sdk.controller;

import com.solrovia.playfi.sdk.controller.SimulatedSpeakers.Speaker;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the bridge to the native socket library that talks to the speakers (a device that
 * can't be had here). Each request goes to the {@link SimulatedSpeakers} speaker with the given
 * address (or id), changes its state and is answered as a speaker answers: false (or null) when
 * no speaker has that address. A changed speaker announces its new state, which discovery reads.
 * The "ready" and timeout arguments of the real bridge are taken and not used.
 */
public class SSLSocketJNI {

	private interface Change {
		void apply(Speaker speaker);
	}

	/** Applies a change to the speaker and lets it announce its new state. */
	private static boolean change(String addressOrId, Change change) {
		Speaker speaker = SimulatedSpeakers.find(addressOrId);
		if (speaker == null) {
			return false;
		}
		synchronized (speaker) {
			change.apply(speaker);
		}
		SimulatedSpeakers.announce(speaker);
		return true;
	}

	private static boolean exists(String addressOrId) {
		return SimulatedSpeakers.find(addressOrId) != null;
	}

	// ---- commands of a zone's command channel ----

	/**
	 * Sends a command of the zone's command channel to the speaker.
	 * @param command a {@link CommandType} name, or "VOLUME", "MUTE", "STANDBY", "DISTANCE", "LEVEL", "REDISTRIBUTE", "LOCAL_STREAM", "SERVICE_LOGIN", "RESTART", "SURROUND_CREATE",
	 *                "SURROUND_DELETE"
	 * @param args the command's values
	 */
	public boolean sendCommandNegotiation(String ipAddress, boolean ready, final String command, final String[] args) {
		if (command.startsWith("SURROUND_")) {
			return surround(ipAddress, command, args != null ? args : new String[0]);
		}
		return change(ipAddress, speaker -> {
			String value = args != null && args.length > 0 ? args[0] : "";
			switch (command) {
				case "VOLUME":
					speaker.volume = Math.max(0, Math.min(100, Integer.parseInt(value)));
					break;
				case "MUTE":
					speaker.muted = "1".equals(value) || "true".equalsIgnoreCase(value);
					break;
				case "STANDBY":
					speaker.standby = "1".equals(value);
					break;
				case "DISTANCE":
					speaker.distance = value;
					break;
				case "LEVEL":
					speaker.level = value;
					break;
				case "REDISTRIBUTE":
					speaker.redistributing = true;
					break;
				case "LOCAL_STREAM":
					speaker.localStream = "1".equals(value);
					break;
				case "SERVICE_LOGIN":
					// user name, token, content type, extra data, loopback: the speaker keeps the account
					speaker.service = args.length > 2 ? args[2] + ":" + value : value;
					break;
				case "RESTART":
				case "RESTART_THE_DEVICES_REQUEST_COMMAND":
					speaker.restarts++;
					speaker.transport = "STOPPED";
					break;
				case "PAUSE_THE_AUDIO_REQUEST":
					speaker.transport = "PAUSED";
					break;
				case "RESUME_THE_AUDIO_REQUEST":
					speaker.transport = "PLAYING";
					break;
				case "SWITCH_INPUT_CHANNEL_REQUEST":
					speaker.input = value;
					break;
				case "ALEXA_3PDA_CERTIFICATE_SIGNING_REQUEST":
					// the speaker makes its key and signing request, and with them its connected-speaker registration
					speaker.registered = true;
					break;
				default:
					break;
			}
		});
	}

	/**
	 * Makes the speaker the front of a surround set with the rear speakers (ids split by ","), the
	 * left ones first, or ends its set.
	 */
	private boolean surround(String ipAddress, String command, String[] args) {
		final Speaker front = SimulatedSpeakers.find(ipAddress);
		if (front == null) {
			return false;
		}
		final boolean create = "SURROUND_CREATE".equals(command);
		String rears = front.rear;
		if (create) {
			rears = (args.length > 0 ? args[0] : "") + "|" + (args.length > 1 ? args[1] : "");
		}
		for (String id : rears.replace('|', ',').split(",")) {
			if (!id.isEmpty()) {
				change(id, rear -> {
					rear.surround = create ? "rear" : "";
					rear.linkedTo = create ? front.id : "";
				});
			}
		}
		final String newRears = create ? rears : "";
		return change(ipAddress, speaker -> {
			speaker.surround = create ? "front" : "";
			speaker.rear = newRears;
		});
	}

	public boolean transportControlRequestNegotiation(String deviceId, final int code, boolean ready, int timeout) {
		return change(deviceId, speaker -> {
			CommandType[] commands = CommandType.values();
			if (code < 1 || code > commands.length) {
				return;
			}
			switch (commands[code - 1]) {
				case TRANSPORT_CONTROL_PLAY_REQUEST:
					speaker.transport = "PLAYING";
					break;
				case TRANSPORT_CONTROL_PAUSE_REQUEST:
					speaker.transport = "PAUSED";
					break;
				case TRANSPORT_CONTROL_NEXT_REQUEST:
				case TRANSPORT_CONTROL_PREVIOUS_REQUEST:
					speaker.transport = "PLAYING";
					break;
				case TRANSPORT_CONTROL_SHUFFLE_ON:
					speaker.shuffle = true;
					break;
				case TRANSPORT_CONTROL_SHUFFLE_OFF:
					speaker.shuffle = false;
					break;
				case TRANSPORT_CONTROL_SHUFFLE_TOGGLE_REQUEST:
					speaker.shuffle = !speaker.shuffle;
					break;
				case TRANSPORT_CONTROL_REPEAT_ALL:
					speaker.repeat = "ALL";
					break;
				case TRANSPORT_CONTROL_REPEAT_ONE:
					speaker.repeat = "ONE";
					break;
				case TRANSPORT_CONTROL_REPEAT_OFF:
					speaker.repeat = "OFF";
					break;
				case TRANSPORT_CONTROL_REPEAT_TOGGLE_REQUEST:
					speaker.repeat = "OFF".equals(speaker.repeat) ? "ALL" : "ALL".equals(speaker.repeat) ? "ONE" : "OFF";
					break;
				default:
					break;
			}
		});
	}

	public boolean playbackCommandNegotiation(String ipAddress, int command, int msPacketDiff, boolean ready, int timeout) {
		return exists(ipAddress);
	}

	public boolean audioCueNegotiation(String ipAddress, int value, boolean ready, String cue) {
		return exists(ipAddress);
	}

	public boolean connect(String deviceName, String sendChannelId, String receiveChannelId, String user, String password,
			boolean muted, int flags) {
		for (Speaker speaker : SimulatedSpeakers.all()) {
			if (speaker.name.equals(deviceName)) {
				return true;
			}
		}
		return false;
	}

	public boolean remoteLinkingNegotiation(boolean link, String sourceAddress, final String targetDeviceId, final int volume,
			boolean reconnect, int timeout) {
		final Speaker source = SimulatedSpeakers.find(sourceAddress);
		boolean changed = source != null && change(targetDeviceId, speaker -> {
			speaker.linkedTo = link ? source.id : "";
			if (link && volume <= 100) {
				speaker.volume = volume;
			}
		});
		// the primary announces its new list of linked speakers
		SimulatedSpeakers.announce(source);
		return changed;
	}

	public boolean stopAudioRedistributionNegotiation(String ipAddress, boolean ready) {
		return change(ipAddress, speaker -> {
			speaker.linkedTo = "";
			speaker.redistributing = false;
		});
	}

	// ---- names, inputs, TV multiroom ----

	public boolean setDeviceNameNegotiation(String ipAddress, final String name, int index, boolean ready) {
		return name != null && !name.isEmpty() && change(ipAddress, speaker -> speaker.name = name);
	}

	public String headFiInputSourceRequestNegotiation(String ipAddress, boolean ready, int timeout) {
		Speaker speaker = SimulatedSpeakers.find(ipAddress);
		return speaker == null ? "NULL" : speaker.input;
	}

	public boolean headFiInputSourceChangeRequestNegotiation(final String inputSourceName, String deviceAddress,
			String inputSourceId, boolean ready, int timeout) {
		return change(deviceAddress, speaker -> speaker.input = inputSourceName);
	}

	public boolean headFiConnectRequestNegotiation(String sourceName, String deviceName, String sourceKey, boolean ready, int timeout) {
		return change(sourceName, speaker -> speaker.input = "TV_MULTIROOM");
	}

	public boolean headFiDisconnectRequestNegotiation(String groupKey, String speakerName, boolean ready, int timeout) {
		return change(groupKey, speaker -> speaker.input = "PLAY_FI");
	}

	public boolean setSleepModeNegotiation(String ipAddress, boolean enabled, boolean ready, int timeout) {
		return exists(ipAddress);
	}

	// ---- groups (speakers that share a name) ----

	public boolean groupAddDevice(String ipAddress, boolean ready, String deviceAddress, final String name, String leaderTag) {
		return exists(ipAddress) && change(deviceAddress, speaker -> speaker.groups.add(name));
	}

	public boolean groupRemoveDevice(String ipAddress, boolean ready, String deviceAddress, final String name, String leaderTag) {
		return exists(ipAddress) && change(deviceAddress, speaker -> speaker.groups.remove(name));
	}

	public boolean groupRename(String ipAddress, boolean ready, String serial, final String oldName, final String newName) {
		boolean renamed = false;
		for (Speaker member : SimulatedSpeakers.all()) {
			if (member.groups.contains(oldName)) {
				renamed |= change(member.ip, speaker -> {
					speaker.groups.remove(oldName);
					speaker.groups.add(newName);
				});
			}
		}
		return exists(ipAddress) && renamed;
	}

	public boolean groupDelete(String ipAddress, boolean ready, String serial, final String groupName) {
		boolean deleted = false;
		for (Speaker member : SimulatedSpeakers.all()) {
			if (member.groups.contains(groupName)) {
				deleted |= change(member.ip, speaker -> speaker.groups.remove(groupName));
			}
		}
		return exists(ipAddress) && deleted;
	}

	// ---- service groups (Spotify) ----

	public boolean serviceGroupNegotiationAdd(String ipAddress, boolean ready, String deviceId, final String groupName,
			String oldGroupName, String leaderId, int type, Object[] deviceIds, int standbyMode) {
		return change(ipAddress, speaker -> speaker.groups.add(groupName));
	}

	public boolean serviceGroupNegotiationEdit(String ipAddress, boolean ready, String deviceId, final String groupName,
			String oldGroupName, String leaderId, int type, Object[] deviceIds, int standbyMode) {
		return change(ipAddress, speaker -> speaker.groups.add(groupName));
	}

	public boolean serviceGroupNegotiationRename(String ipAddress, boolean ready, String deviceId, final String newGroupName,
			final String oldGroupName, String leaderId, int type, Object[] deviceIds, int standbyMode) {
		return change(ipAddress, speaker -> {
			speaker.groups.remove(oldGroupName);
			speaker.groups.add(newGroupName);
		});
	}

	public NegotiationResultEnum serviceGroupNegotiationRemove(String ipAddress, boolean ready, String deviceId,
			final String groupName, String oldGroupName, String leaderId, int type, Object[] deviceIds, int standbyMode) {
		return change(ipAddress, speaker -> speaker.groups.remove(groupName))
				? NegotiationResultEnum.SUCCESS : NegotiationResultEnum.FAIL_NOT_CONNECTED;
	}

	// ---- stereo pairs and surround sets ----

	/** Makes the speaker a member of a stereo pair or surround set; the code is "l", "r" or "s". */
	public boolean multichannelAdd(String ipAddress, boolean ready, final String name, final String channelCode) {
		return change(ipAddress, speaker -> {
			speaker.pairName = name;
			speaker.channel = channelCode;
		});
	}

	public boolean multichannelRemove(String ipAddress, boolean ready, String uuid, String channelCode) {
		return change(ipAddress, speaker -> {
			speaker.pairName = "";
			speaker.channel = "s";
			speaker.surround = "";
		});
	}

	public boolean multichannelRename(String ipAddress, boolean ready, final String newName, String oldName) {
		boolean renamed = false;
		for (Speaker member : SimulatedSpeakers.all()) {
			if (member.pairName.equals(oldName)) {
				renamed |= change(member.ip, speaker -> speaker.pairName = newName);
			}
		}
		return exists(ipAddress) && renamed;
	}

	/** Swaps the left and right channel of the speaker's stereo pair. */
	public boolean multichannelSwitch(String ipAddress, boolean ready) {
		Speaker speaker = SimulatedSpeakers.find(ipAddress);
		if (speaker == null || speaker.pairName.isEmpty()) {
			return false;
		}
		for (Speaker member : SimulatedSpeakers.all()) {
			if (member.pairName.equals(speaker.pairName)) {
				change(member.ip, m -> m.channel = "l".equals(m.channel) ? "r" : "r".equals(m.channel) ? "l" : m.channel);
			}
		}
		return true;
	}

	// ---- firmware updates ----

	/**
	 * Starts a firmware update; the speaker installs the version that the hash names, restarts
	 * and announces its new version a moment later.
	 */
	public boolean updateMcuRequestNegotiation(String ipAddress, String deviceId, String flowfileUrl, final String flowfileHash,
			boolean ready, int timeout, String[] code) {
		final Speaker speaker = SimulatedSpeakers.find(ipAddress);
		boolean accepted = change(ipAddress, s -> s.update = "UPDATING");
		code[0] = accepted ? "0" : "-1";
		if (accepted) {
			Thread install = new Thread(() -> {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					return;
				}
				change(speaker.ip, s -> {
					if (flowfileHash != null && !flowfileHash.isEmpty()) {
						s.firmware = flowfileHash;
					}
					s.update = "IDLE";
					s.restarts++;
				});
			}, "SimulatedUpdate");
			install.setDaemon(true);
			install.start();
		}
		return accepted;
	}

	public boolean updateFinalRequestNegotiation(String ipAddress, String deviceId, String errorUrl, final String requestedVersion,
			String errorType, boolean reconnect, int timeout, String[] code) {
		boolean done = change(ipAddress, speaker -> {
			if (requestedVersion != null && !requestedVersion.isEmpty()) {
				speaker.firmware = requestedVersion;
			}
			speaker.update = "IDLE";
			speaker.restarts++;
		});
		code[0] = done ? "0" : "-1";
		return done;
	}

	public boolean updateRecoveryRequestNegotiation(String ipAddress, String deviceId, String recoveryUrl, String recoveryHash,
			boolean ready, int timeout, String[] code) {
		boolean done = change(ipAddress, speaker -> speaker.update = "RECOVERING");
		code[0] = done ? "0" : "-1";
		return done;
	}

	public boolean updateCancelRequestNegotiation(String ipAddress, String deviceId, boolean ready, int timeout) {
		return change(ipAddress, speaker -> speaker.update = "IDLE");
	}

	// ---- hardware presets and remote playback ----

	/** @return each hardware preset of the speaker: "Preset", then its fields in the order they were saved */
	public String[] hardwarePresetGetInfoNegotiation(String ipAddress, boolean ready, int timeout) {
		Speaker speaker = SimulatedSpeakers.find(ipAddress);
		if (speaker == null) {
			return null;
		}
		List<String> info = new ArrayList<>();
		synchronized (speaker) {
			for (List<String> preset : speaker.presets.values()) {
				info.add("Preset");
				info.addAll(preset);
			}
		}
		return info.toArray(new String[0]);
	}

	/**
	 * Stores a hardware preset under its index, with its linked speakers (keys) and their channels
	 * (values); index 0 clears the presets at the location given as the type. The speaker decodes
	 * the text fields that the SDK sends URL-encoded.
	 */
	public boolean hardwarePresetSaveNegotiation(String ipAddress, boolean ready, int timeout, final int presetIndex, final int presetType,
			String service, String name, String album, String artist, String artUrl, String token, String streamUrl,
			String extra1, String extra2, String region, int volume, int value2, int value3, int value4, String locales,
			String[] keys, String[] values, int flag, Integer[] code, String[] message) {
		final List<String> preset = new ArrayList<>(Arrays.asList(String.valueOf(presetIndex), String.valueOf(presetType), service,
				decode(name), decode(album), decode(artist), decode(artUrl), token, streamUrl, decode(extra1), decode(extra2), region,
				String.valueOf(volume), String.valueOf(value2), String.valueOf(value3), String.valueOf(value4), locales,
				String.valueOf(flag), String.valueOf(keys.length)));
		for (int i = 0; i < keys.length; i++) {
			preset.add(keys[i]);
			preset.add(i < values.length ? values[i] : "0");
		}
		boolean saved = change(ipAddress, speaker -> {
			if (presetIndex == 0) {
				speaker.presets.values().removeIf(stored -> stored.get(1).equals(String.valueOf(presetType)));
			} else {
				speaker.presets.put(presetIndex, preset);
			}
		});
		code[0] = saved ? 0 : -1;
		message[0] = saved ? "" : "no speaker";
		return saved;
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return text;
		}
	}

	public boolean slingPlaybackNegotiation(String ipAddress, boolean ready, int timeout, String service, String token,
			String songName, String album, String artist, String artUrl, String length, final int volume, int delay,
			int transactionId, int flag, String playbackToken, String locales, String regionId, String deviceId,
			String[] deviceQueue, Integer[] code, String[] message) {
		boolean started = change(ipAddress, speaker -> {
			speaker.transport = "PLAYING";
			if (volume >= 0 && volume <= 100) {
				speaker.volume = volume;
			}
		});
		code[0] = started ? 0 : -1;
		message[0] = started ? "" : "no speaker";
		return started;
	}

	// ---- voice assistant (the stand-in keeps the locale, the sign-in and the sounds) ----

	public boolean authorizeAlexaServiceProductNegotiation(String ipAddress, String productId, String clientId, String authCode,
			boolean ready, int timeout) {
		return change(ipAddress, speaker -> speaker.alexa = true);
	}

	/** @return the product id, the serial number and the proof key's code challenge */
	public String[] requestAlexaServiceProductMetadataNegotiation(String ipAddress, boolean ready, int timeout) {
		Speaker speaker = SimulatedSpeakers.find(ipAddress);
		return speaker == null ? null : new String[] {speaker.model, speaker.serial, "challenge-" + speaker.serial};
	}

	/** @return the speaker's connected-speaker registration (its id, product id, serial number and locale), null when it holds none */
	public String[] requestAlexa3PDAServiceGetInfoNegotiation(String ipAddress, boolean ready, int timeout) {
		Speaker speaker = SimulatedSpeakers.find(ipAddress);
		if (speaker == null) {
			return null;
		}
		synchronized (speaker) {
			return speaker.registered ? new String[] {speaker.id, speaker.model, speaker.serial, speaker.locale} : null;
		}
	}

	public String requestAlexaServiceGetLocaleNegotiation(String ipAddress, boolean ready, int timeout) {
		Speaker speaker = SimulatedSpeakers.find(ipAddress);
		return speaker == null ? null : speaker.locale;
	}

	public boolean requestAlexaServiceSetLocaleNegotiation(String ipAddress, final String locale, boolean ready, int timeout) {
		return change(ipAddress, speaker -> speaker.locale = locale);
	}

	public boolean requestAlexaServiceLogoutNegotiation(String ipAddress, boolean ready, int timeout) {
		return change(ipAddress, speaker -> speaker.alexa = false);
	}

	public boolean requestAlexa3PDAServiceLogoutNegotiation(String ipAddress, boolean ready, int timeout) {
		return change(ipAddress, speaker -> speaker.registered = false);
	}

	public boolean requestAlexaServiceSetupSkipNegotiation(String ipAddress, boolean ready, int timeout) {
		return exists(ipAddress);
	}

	public boolean requestAlexaServiceSetNotificationSoundsEnabledNegotiation(String ipAddress, final boolean enabled, boolean ready, int timeout) {
		return change(ipAddress, speaker -> speaker.notificationSounds = enabled);
	}

	public boolean requestAlexaServiceSetRequestSoundStartEnabledNegotiation(String ipAddress, final boolean enabled, boolean ready, int timeout) {
		return change(ipAddress, speaker -> speaker.requestSoundStart = enabled);
	}

	public boolean requestAlexaServiceSetRequestSoundEndEnabledNegotiation(String ipAddress, final boolean enabled, boolean ready, int timeout) {
		return change(ipAddress, speaker -> speaker.requestSoundEnd = enabled);
	}
}
