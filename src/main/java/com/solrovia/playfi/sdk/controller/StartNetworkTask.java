package com.solrovia.playfi.sdk.controller;

/**
 * Creates a stereo pair or surround set on a speaker: the speaker joins the set under its name.
 */
class StartNetworkTask implements Runnable {

	private final PlayFiSingleton singleton;
	private final int port;
	private final String uuid;
	private final String name;
	private final String flow;
	private final String flowName;
	private final boolean stereo;

	StartNetworkTask(PlayFiSingleton singleton, int port, String uuid, String name, String flow, String flowName, boolean stereo) {
		this.singleton = singleton;
		this.port = port;
		this.uuid = uuid;
		this.name = name;
		this.flow = flow;
		this.flowName = flowName;
		this.stereo = stereo;
	}

	@Override
	public void run() {
		String code = stereo ? flow : singleton.channelCode(StereoChannel.STEREO);
		boolean added = new SSLSocketJNI().multichannelAdd(singleton.getIpAddressOfDevice(uuid), singleton.isReady(), name, code);
		singleton.postListenerEvent(uuid, added ? "success" : "failure", flowName, added ? 0 : -1);
	}
}
