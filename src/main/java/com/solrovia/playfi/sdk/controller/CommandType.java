package com.solrovia.playfi.sdk.controller;

/**
 * Commands that the controller sends to a speaker, over a zone's command channel or as a transport
 * control request. The command string is the constant's name; the code is its number in this list,
 * counted from 1.
 */
public enum CommandType {
	TRANSPORT_CONTROL_PLAY_REQUEST,
	TRANSPORT_CONTROL_PAUSE_REQUEST,
	TRANSPORT_CONTROL_NEXT_REQUEST,
	TRANSPORT_CONTROL_PREVIOUS_REQUEST,
	TRANSPORT_CONTROL_REPEAT_ALL,
	TRANSPORT_CONTROL_REPEAT_ONE,
	TRANSPORT_CONTROL_REPEAT_OFF,
	TRANSPORT_CONTROL_REPEAT_TOGGLE_REQUEST,
	TRANSPORT_CONTROL_SHUFFLE_ON,
	TRANSPORT_CONTROL_SHUFFLE_OFF,
	TRANSPORT_CONTROL_SHUFFLE_TOGGLE_REQUEST,
	PAUSE_THE_AUDIO_REQUEST,
	RESUME_THE_AUDIO_REQUEST,
	TRACK_CHANGED_COMMAND,
	TRACK_DATA_ACK,
	METADATA_UPDATE_REQUEST,
	DEVICE_AUDIO_CUE_REQUEST,
	RESTART_THE_DEVICES_REQUEST_COMMAND,
	START_AUDIO_REDISTRIBUTION_REQUEST,
	SWITCH_INPUT_CHANNEL_REQUEST,
	UPDATE_THE_DEVICE_RECOVERY_REQUEST,
	ALEXA_3PDA_CERTIFICATE_SIGNING_REQUEST;

	/** @return the command's number, as a decimal string */
	public String getCode() {
		return Integer.toString(ordinal() + 1);
	}

	/** @return the command string sent to the speaker */
	public String getCommand() {
		return name();
	}
}
