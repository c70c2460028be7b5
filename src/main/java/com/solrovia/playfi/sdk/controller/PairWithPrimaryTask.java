package com.solrovia.playfi.sdk.controller;

/**
 * Pairs a zone with a speaker at a known address, taking it over from another controller if need
 * be, and tells the callback the result.
 */
class PairWithPrimaryTask implements Runnable {

	private final PlayFiSingleton singleton;
	private final String ipAddress;
	private final int targetZone;
	private final String deviceId;
	private final int volume;
	private final boolean removeCommandFromQueue;
	private final PairCallback callback;

	PairWithPrimaryTask(PlayFiSingleton singleton, String ipAddress, int targetZone, String deviceId, int volume,
			boolean removeCommandFromQueue, PairCallback callback) {
		this.singleton = singleton;
		this.ipAddress = ipAddress;
		this.targetZone = targetZone;
		this.deviceId = deviceId;
		this.volume = volume;
		this.removeCommandFromQueue = removeCommandFromQueue;
		this.callback = callback;
	}

	@Override
	public void run() {
		boolean paired = singleton.pairZone(targetZone, deviceId, volume, false);
		if (removeCommandFromQueue) {
			singleton.removeCommandRequestAfterSomeTime(targetZone);
		}
		if (callback != null) {
			callback.onPairResult(paired, deviceId, targetZone);
		}
	}
}
