package com.solrovia.playfi.pandora.ui;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.services.pandora.UserSettings;

/**
 * What a zone's Pandora playback is doing, for the activity's navigation.
 */
final class PandoraPlaybackState {

    private PandoraPlaybackState() {
    }

    static PlaybackSource getPlaybackSource(Zone zone) {
        return PlayerManager.getInstance().getPlaybackSource(zone);
    }

    /**
     * The zone plays Pandora while no account is signed in.
     */
    static boolean isSignedOut(Zone zone) {
        return getPlaybackSource(zone) == PlaybackSource.PANDORA_MEDIA && !UserSettings.getInstance().isLoggedIn();
    }

    /**
     * The zone holds Pandora as its source but plays nothing: its playback stopped or failed.
     */
    static boolean isPlaybackError(Zone zone) {
        return getPlaybackSource(zone) == PlaybackSource.PANDORA_MEDIA && PlayerManager.getInstance().isStopped(zone);
    }
}
