package com.solrovia.playfi.sdk.controller;

/**
 * Turns the voice assistant's notification sounds on again on every speaker, and records whether
 * all of them took it.
 */
class ResetNotificationSoundsTask implements Runnable {

	private final PlayFiSingleton singleton;

	ResetNotificationSoundsTask(PlayFiSingleton singleton) {
		this.singleton = singleton;
	}

	@Override
	public void run() {
		boolean all = true;
		for (PlayFiDevice2 device : singleton.getDevices(0, SortOrder.ALPHABETICAL, false)) {
			String address = singleton.getIpAddressOfDevice(device.getPrimaryDeviceId());
			all &= address != null && new SSLSocketJNI().requestAlexaServiceSetNotificationSoundsEnabledNegotiation(address, true,
					singleton.isReady(), 20);
		}
		singleton.setNotificationSoundsEnabled(all);
	}
}
