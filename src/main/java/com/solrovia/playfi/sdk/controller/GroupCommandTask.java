package com.solrovia.playfi.sdk.controller;

import java.util.List;

/**
 * Makes a surround set: the front speaker at the address gets its rear speakers, those of the
 * left and those of the right channel, and forms the set with them.
 */
class GroupCommandTask implements Runnable {

	private final PlayFiSingleton singleton;
	private final List<String> leftIds;
	private final String ipAddress;
	private final List<String> rightIds;

	GroupCommandTask(PlayFiSingleton singleton, List<String> leftIds, String ipAddress, List<String> rightIds) {
		this.singleton = singleton;
		this.leftIds = leftIds;
		this.ipAddress = ipAddress;
		this.rightIds = rightIds;
	}

	@Override
	public void run() {
		boolean sent = new SSLSocketJNI().sendCommandNegotiation(ipAddress, singleton.isReady(), "SURROUND_CREATE",
				new String[] {String.join(",", leftIds), String.join(",", rightIds)});
		if (!sent) {
			Logger.warn("sdk", "GroupCommandTask - the surround set of " + ipAddress + " couldn't be made");
		}
	}
}
