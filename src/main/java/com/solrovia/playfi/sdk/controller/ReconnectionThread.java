package com.solrovia.playfi.sdk.controller;

/**
 * Watches a paired zone once a second; when its primary speaker or the Wi-Fi network is lost, it
 * tries to pair the zone again with the speaker it was paired to, and stops.
 */
class ReconnectionThread extends Thread {

	private static final String TAG = "ReconnectionThread";

	private final int zone;

	private volatile boolean running = true;

	ReconnectionThread(int zone) {
		this.zone = zone;
	}

	void terminate() {
		Logger.debug(TAG + zone, "Terminate Thread");
		running = false;
	}

	@Override
	public void run() {
		while (running) {
			PlayFiSingleton singleton = PlayFiSingleton.getInstance();
			if (singleton.isZonePaired(zone)) {
				ConnectionState state = singleton.onPrimaryDeviceLost(false, zone);
				if (ConnectionState.STILL_PAIRED_TO_PRIMARY_PLAYFI_DEVICE != state) {
					Logger.debug(TAG + zone, "Lost connectivity, pairing again");
					running = false;
					singleton.attemptToPairPreviousSpeaker(zone);
					break;
				}
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				break;
			}
		}
	}
}
