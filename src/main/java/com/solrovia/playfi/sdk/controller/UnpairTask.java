package com.solrovia.playfi.sdk.controller;

/**
 * Releases a zone: stops its command channel and clears its flags, with its speakers when asked.
 */
class UnpairTask implements Runnable {

	private final PlayFiSingleton singleton;
	private final int zone;
	private final boolean removeDevices;

	UnpairTask(PlayFiSingleton singleton, int zone, boolean removeDevices) {
		this.singleton = singleton;
		this.zone = zone;
		this.removeDevices = removeDevices;
	}

	@Override
	public void run() {
		synchronized (singleton) {
			CommandSenderReceiverThread channel = singleton.channels[zone];
			if (channel != null) {
				channel.terminate();
			}
			singleton.channels[zone] = null;
			singleton.clearZoneFlags(zone, removeDevices);
			singleton.setCurrentPrimarySpeakerDeviceId2(null, zone);
		}
		singleton.notifyZoneUpdate(zone);
	}
}
