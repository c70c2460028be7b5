/*
 * Answers what the player may do while a Radio.com station plays on a zone, through one shared
 * instance: pause, stop and metadata are allowed, seeking is not.
 */
package com.solrovia.playfi.sdk.radiodotcom;

import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.ZoneState;

/**
 * Playback source behaviour for Radio.com stations: pause, stop and metadata.
 */
class RadioDotComStationSource implements ZoneState {

    private static final RadioDotComStationSource INSTANCE = new RadioDotComStationSource();

    static RadioDotComStationSource getInstance() {
        return INSTANCE;
    }

    @Override
    public PlaybackSource getPlaybackSource() {
        return PlaybackSource.RADIODOTCOM_STATION;
    }

    @Override
    public boolean supportsPause() {
        return true;
    }

    @Override
    public boolean supportsStop() {
        return true;
    }

    @Override
    public boolean supportsSeek() {
        return false;
    }

    @Override
    public boolean supportsMetadata() {
        return true;
    }
}
