/*
 * Told when Qobuz playback starts and stops in a zone.
 */
package com.solrovia.playfi.sdk.qobuz;

import com.solrovia.playfi.sdk.controller.Zone;

public interface PlaybackListener {

	void onNowPlayingStoppedAtEnd(Zone zone);
}
