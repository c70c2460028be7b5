/*
 * Answers what the player may do while a Radio.com podcast episode plays on a zone, through one
 * shared instance: pause, stop, seek and metadata are all allowed.
 */
package com.solrovia.playfi.sdk.radiodotcom;

import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.ZoneState;

/**
 * Playback source behaviour for Radio.com episodes: pause, stop and metadata, and seek.
 */
class RadioDotComEpisodeSource implements ZoneState {

    private static final RadioDotComEpisodeSource INSTANCE = new RadioDotComEpisodeSource();

    static RadioDotComEpisodeSource getInstance() {
        return INSTANCE;
    }

    @Override
    public PlaybackSource getPlaybackSource() {
        return PlaybackSource.RADIODOTCOM_PODCAST;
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
        return true;
    }

    @Override
    public boolean supportsMetadata() {
        return true;
    }
}
