package com.solrovia.playfi.speaker;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.PlayerListener;

/**
 * <p>
 * Handles the start of the playback. When playback starts in this module's zone while it is connecting, selecting music,
 * switching device or starting a preset, the module is switched to its connected controls.
 */
class PlaybackStartedListener implements PlayerListener {

    final ZoneModule screen;

    PlaybackStartedListener(ZoneModule zoneModule) {
        this.screen = zoneModule;
    }

    @Override
    public void onEvent(Zone zone, PlaybackSource source, PlayerEvent event) {
        SpeakerViewState viewState = screen.moduleStore.getAction(screen.getModuleTag());
        // Zones are compared by reference. Only PLAY_STARTED in one of the three connecting or
        // preset-start states acts; any other event or state is ignored.
        if (zone == screen.getZone() && event == PlayerEvent.PLAY_STARTED && (viewState == SpeakerViewState.CONNECTED_OR_CONNECTING_SELECT_MUSIC ||
                viewState == SpeakerViewState.CONNECTED_OR_CONNECTING_SWITCH_DEVICE ||
                viewState == SpeakerViewState.PRESET_PLAYBACK_INITIALIZATION_IN_PROGRESS)) {
            AppLog.i(screen.getModuleTag(), "onSystemStateChanged - mPlaybackStartedCallback - PLAY_STARTED - ");
            // The source is taken over and the views refreshed before switching to connected
            // controls.
            screen.onZoneSourceChanged();
            screen.refreshViews();
            screen.setConnectedControlMode2();
        }
    }
}
