/*
 * Hands the Qobuz playback events to the listener that QobuzSession registered.
 */
package com.solrovia.playfi.sdk.qobuz;

import com.solrovia.playfi.sdk.controller.Zone;

final class QobuzPlaybackEventAdapter {

	private static final QobuzPlaybackEventAdapter INSTANCE = new QobuzPlaybackEventAdapter();

	static QobuzPlaybackEventAdapter getInstance() {
		return INSTANCE;
	}

	void onNowPlayingStoppedAtEnd(Zone zone) {
		PlaybackListener listener = QobuzPlaybackController.getInstance().listener;
		if (listener != null) {
			listener.onNowPlayingStoppedAtEnd(zone);
		}
	}
}
