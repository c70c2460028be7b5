package com.solrovia.playfi.speaker.model;

/**
 * How far a zone module is in connecting to its speaker or group: not connected, connecting, or
 * connected with or without the volume footer shown.
 */
public enum SpeakerConnectionState {
	NONE,
	CONNECTING,
	CONNECTED_NO_FOOTER,
	CONNECTED_FOOTER
}
