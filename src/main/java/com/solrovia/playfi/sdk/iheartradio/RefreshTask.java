/*
 * Timer job that reloads the votes of the custom radio station the playback holds.
 */
package com.solrovia.playfi.sdk.iheartradio;

import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;

import java.util.TimerTask;

/**
 * Run by the refresh timer while custom radio plays: loads the station's votes again.
 */
class RefreshTask extends TimerTask {

    private final IHeartRadioPlayback playback;
    private final PlayerManager pm;

    RefreshTask(IHeartRadioPlayback playback, PlayerManager pm) {
        this.playback = playback;
        this.pm = pm;
    }

    @Override
    public void run() {
        CustomRadioInfo radio = playback.getCustomRadio();
        // Both checks are needed so that a timer still running after the zone switches to another
        // source, or after the radio is cleared, does nothing.
        if ((radio != null) && (pm.getPlaybackSource(playback.getZone()) == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO)) {
            // Calling run directly does the load on the timer's own thread, and the call returns
            // only when it finishes.
            new CustomRadioLoader(playback, radio.getId()).run();
        }
    }
}
