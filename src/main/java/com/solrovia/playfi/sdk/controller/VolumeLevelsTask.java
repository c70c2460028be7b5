/*
 * Pairs the ids and the levels by index and sends each speaker its level as a "VOLUME" command,
 * ignoring whether each send succeeded.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.List;

/**
 * Sends several speakers each its own volume.
 */
class VolumeLevelsTask implements Runnable {

	private final PlayFiSingleton singleton;
	private final String primaryAddress;
	private final List<String> deviceIds;
	private final List<String> levels;

	VolumeLevelsTask(PlayFiSingleton singleton, String primaryAddress, List<String> deviceIds, List<String> levels) {
		this.singleton = singleton;
		this.primaryAddress = primaryAddress;
		this.deviceIds = deviceIds;
		this.levels = levels;
	}

	@Override
	public void run() {
		// The loop stops at the shorter list: with three ids and two levels, two commands go out
		// and the third id gets none.
		for (int i = 0; i < deviceIds.size() && i < levels.size(); i++) {
			singleton.sendToSpeaker(deviceIds.get(i), "VOLUME", levels.get(i));
		}
	}
}
