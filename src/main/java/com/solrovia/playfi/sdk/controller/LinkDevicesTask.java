package com.solrovia.playfi.sdk.controller;

/**
 * Links the speakers of a device to the primary speaker of a zone, so that they play its audio.
 */
class LinkDevicesTask implements Runnable {

	private final PlayFiSingleton singleton;
	private final PlayFiDevice2 request;
	private final int zone;

	LinkDevicesTask(PlayFiSingleton singleton, PlayFiDevice2 request, int zone) {
		this.singleton = singleton;
		this.request = request;
		this.zone = zone;
	}

	@Override
	public void run() {
		String primaryId = singleton.getCurrentPrimarySpeakerDeviceId(zone);
		String primaryAddress = primaryId != null ? singleton.getIpAddressOfDevice(primaryId) : null;
		NetworkInfo2 info = singleton.getNetworkInformation();
		for (String id : request.getDeviceIds()) {
			boolean linked = primaryAddress != null
					&& new SSLSocketJNI().remoteLinkingNegotiation(true, primaryAddress, id, singleton.getVolume(zone), false, 20);
			if (linked && info != null) {
				info.setLinkStateForDeviceId(id, true, zone);
			}
			if (linked) {
				awaitAnnouncedLink(info, id);
			}
			singleton.updateZoneDeviceList(id, linked, zone);
			// the speaker has answered the link request
			singleton.postControllerEvent(ControllerEvent.LINK_ATTEMPT_COMPLETE, id, zone);
			synchronized (singleton.getPendingDeviceIds()) {
				singleton.getPendingDeviceIds().remove(id);
			}
		}
		singleton.notifyZoneUpdate(zone);
	}

	/**
	 * Waits, up to two seconds, until the primary's announcement of the link has reached the
	 * controller: the announcements that the speakers sent before the link arrive after it, and each
	 * builds the network information anew without the link. A network information built after the
	 * one that the link was set in, and showing the link, was built from that announcement.
	 */
	private void awaitAnnouncedLink(NetworkInfo2 linkedIn, String id) {
		for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; ) {
			NetworkInfo2 current = singleton.getNetworkInformation();
			if (current != null && current != linkedIn && current.isDeviceLinkedToZone(id, zone)) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
