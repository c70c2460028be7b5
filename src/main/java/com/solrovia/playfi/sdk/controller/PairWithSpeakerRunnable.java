package com.solrovia.playfi.sdk.controller;

/**
 * Pairs a zone with its primary speaker: the speaker becomes the zone's primary, takes the zone's
 * volume and, when asked, starts playing; the zone is then paired.
 */
class PairWithSpeakerRunnable implements Runnable {

	private final PlayFiSingleton singleton;
	private final int zone;
	private final String deviceId;
	private final int volume;
	private final boolean play;
	private final InputSource2 source;

	PairWithSpeakerRunnable(PlayFiSingleton singleton, int zone, String deviceId, int volume, boolean play, InputSource2 source) {
		this.singleton = singleton;
		this.zone = zone;
		this.deviceId = deviceId;
		this.volume = volume;
		this.play = play;
		this.source = source;
	}

	@Override
	public void run() {
		boolean paired = singleton.pairZone(zone, deviceId, volume, play);
		if (paired && source != null && singleton.channels[zone] != null) {
			singleton.channels[zone].sendCommand(CommandType.SWITCH_INPUT_CHANNEL_REQUEST, 1, null, source.name());
		}
	}
}
