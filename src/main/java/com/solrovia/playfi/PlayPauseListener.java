/*
 * On a single click the current zone's state is read from the PlayerManager singleton and exactly
 * one of stop, pause, resume or play is sent for that zone; updateControls then redraws the
 * screen's controls.
 */
package com.solrovia.playfi;

import android.view.View;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.views.SingleClickListener;

/**
 * Play/pause button of the now-playing bar: pauses what the current zone plays (stations, which
 * can't pause, stop), or plays again what was paused or stopped.
 */
class PlayPauseListener extends SingleClickListener {

    final PlayFiAppCompatActivityWithMasterVolume activity;

    PlayPauseListener(PlayFiAppCompatActivityWithMasterVolume activity) {
        this.activity = activity;
    }

    @Override
    public void onSingleClick(View view) {
        Zone zone = activity.zoneManager.getCurrentZone();
        PlayerManager player = PlayerManager.getInstance();
        if (player.isPlaying(zone)) {
            PlaybackSource source = player.getPlaybackSource(zone);
            // Only these four station sources get stop; every other source that is playing gets
            // pause.
            if (source == PlaybackSource.VTUNER_RADIO || source == PlaybackSource.TUNEIN_STATION
                    || source == PlaybackSource.RADIODOTCOM_STATION || source == PlaybackSource.IHEARTRADIO_LIVE_RADIO) {
                player.stop(zone);
            } else {
                player.pause(zone);
            }
        } else if (player.isPaused(zone)) {
            player.resume(zone);
        } else {
            // Reached when the zone is neither playing nor paused, such as after a stop.
            player.play(zone);
        }
        // Runs after every branch, without waiting for the speakers to report the new state.
        activity.updateControls();
    }
}
