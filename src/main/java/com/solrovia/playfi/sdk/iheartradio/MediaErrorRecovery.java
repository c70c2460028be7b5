package com.solrovia.playfi.sdk.iheartradio;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;

/**
 * After a media error of a live station, plays the station again off the caller's thread; when
 * that fails too, the session reports a playback error and the zone stops.
 */
class MediaErrorRecovery implements Runnable {

    private final IHeartRadioPlayback playback;
    private final Zone zone;
    private final PlayerManager pm;

    MediaErrorRecovery(IHeartRadioPlayback playback, Zone zone, PlayerManager pm) {
        this.playback = playback;
        this.zone = zone;
        this.pm = pm;
    }

    @Override
    public void run() {
        if (!playback.playFallback(PlaybackSource.IHEARTRADIO_LIVE_RADIO, zone, true)) {
            IHeartRadioManager.getInstance().setSession(IHeartRadioErrorCode.IHEARTRADIO_PLAYBACK_ERROR, zone);
            pm.stopPlayback(zone);
        }
    }
}
