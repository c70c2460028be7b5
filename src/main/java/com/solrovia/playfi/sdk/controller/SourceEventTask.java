package com.solrovia.playfi.sdk.controller;

/**
 * Tells a source listener that the service groups of a music service changed.
 */
class SourceEventTask implements Runnable {

	private final PlayFiSingleton singleton;
	private final SourceListener listener;
	private final ServiceGroup.ServiceGroupType type;

	SourceEventTask(PlayFiSingleton singleton, SourceListener listener, ServiceGroup.ServiceGroupType type) {
		this.singleton = singleton;
		this.listener = listener;
		this.type = type;
	}

	@Override
	public void run() {
		listener.onSource(type);
	}
}
