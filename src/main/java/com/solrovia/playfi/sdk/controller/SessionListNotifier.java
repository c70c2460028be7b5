/*
 * Delivers the list of sessions and the zone id to the listener's onSessionsChanged, on the thread
 * that runs this task, passing the list exactly as the constructor received it.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.List;

/**
 * Hands a session listener the changed sessions.
 */
class SessionListNotifier implements Runnable {

	private final PlayFiSingleton singleton;
	private final PlayFiSessionListener listener;
	private final List<PlayFiSession> sessions;
	private final String zoneId;

	SessionListNotifier(PlayFiSingleton singleton, PlayFiSessionListener listener, List<PlayFiSession> sessions, String zoneId) {
		this.singleton = singleton;
		this.listener = listener;
		this.sessions = sessions;
		this.zoneId = zoneId;
	}

	@Override
	public void run() {
		listener.onSessionsChanged(sessions, zoneId);
	}
}
