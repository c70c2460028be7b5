package com.solrovia.playfi.sdk.controller;

import java.util.List;

/**
 * Makes speakers one stereo pair: the left ones play the left channel, the right ones the right.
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
		String name = "$" + String.join("$", leftIds) + "$" + String.join("$", rightIds);
		for (String id : leftIds) {
			new SSLSocketJNI().multichannelAdd(singleton.getIpAddressOfDevice(id), singleton.isReady(), name,
					singleton.channelCode(StereoChannel.STEREO_LEFT));
		}
		for (String id : rightIds) {
			new SSLSocketJNI().multichannelAdd(singleton.getIpAddressOfDevice(id), singleton.isReady(), name,
					singleton.channelCode(StereoChannel.STEREO_RIGHT));
		}
	}
}
