/*
 * Turns the command text into a CommandType by name, sends it to the zone's primary speaker, and
 * reports a shuffle or repeat result chosen by the command's prefix.
 */
package com.solrovia.playfi.sdk.controller;

/**
 * Sends a repeat or shuffle command to the primary speaker of a zone and reports the result.
 */
class RepeatTask implements Runnable {

	private final PlayFiSingleton singleton;
	private final int zone;
	private final String command;

	RepeatTask(PlayFiSingleton singleton, int zone, String command) {
		this.singleton = singleton;
		this.zone = zone;
		this.command = command;
	}

	@Override
	public void run() {
		String deviceId = singleton.getCurrentPrimarySpeakerDeviceId(zone);
		// With no primary the send counts as failed and valueOf is never reached; otherwise a name
		// that CommandType lacks throws IllegalArgumentException and no result is reported.
		boolean sent = deviceId != null && singleton.sendTransportCommand(deviceId, CommandType.valueOf(command));
		ControlResult result;
		if (command.startsWith("TRANSPORT_CONTROL_SHUFFLE")) {
			result = sent ? ControlResult.STATE_RTC_SHUFFLE_SUCCEED : ControlResult.STATE_RTC_SHUFFLE_FAILED;
		} else {
			result = sent ? ControlResult.STATE_RTC_REPEAT_SUCCEED : ControlResult.STATE_RTC_REPEAT_FAILED;
		}
		singleton.notifyMediaEvent(result, deviceId);
	}
}
