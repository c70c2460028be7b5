/*
 * Describes what an on-demand episode allows while it plays. It reports the episode playback
 * source and answers true to pause, seek, stop and metadata.
 */
package com.solrovia.playfi.sdk.siriusxm;

import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.ZoneState;

/**
 * Playback source behaviour for SiriusXM on-demand episodes: pause, seek and stop.
 */
class SiriusXmAodSource implements ZoneState {

    /**
     * Every caller gets this one instance through getInstance. The class has no fields, so sharing
     * it keeps no per-zone state.
     */
    private static final SiriusXmAodSource INSTANCE = new SiriusXmAodSource();

    static SiriusXmAodSource getInstance() {
        return INSTANCE;
    }

    @Override
    public PlaybackSource getPlaybackSource() {
        return PlaybackSource.SIRIUSXM_EPISODE;
    }

    @Override
    public boolean supportsPause() {
        return true;
    }

    @Override
    public boolean supportsSeek() {
        return true;
    }

    @Override
    public boolean supportsStop() {
        return true;
    }

    @Override
    public boolean supportsMetadata() {
        return true;
    }
}
