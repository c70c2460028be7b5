/*
 * Passes the config and the action text straight to the listener's onAttributesChanged, on
 * whichever thread runs this task, with no check of either value.
 */
package com.solrovia.playfi.sdk.controller;

/**
 * Tells a listener that a surround set's settings changed.
 */
class ProfileEventTask implements Runnable {

	private final PlayFiSingleton singleton;
	private final Attributes listener;
	private final HomeTheaterConfig preset;
	private final String action;

	ProfileEventTask(PlayFiSingleton singleton, Attributes listener, HomeTheaterConfig preset, String action) {
		this.singleton = singleton;
		this.listener = listener;
		this.preset = preset;
		this.action = action;
	}

	@Override
	public void run() {
		listener.onAttributesChanged(preset, action);
	}
}
