package com.solrovia.playfi.sdk.tidal;

import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.ZoneState;

/**
 * What the player may do with Tidal's tracks: they play from the manager's queue, which pauses,
 * seeks, repeats, shuffles and goes to the next or the previous track.
 */
class TidalSource implements ZoneState {

    private static final TidalSource INSTANCE = new TidalSource();

    static TidalSource getInstance() {
        return INSTANCE;
    }

    @Override
    public PlaybackSource getTrackType() {
        return PlaybackSource.TIDAL_MEDIA;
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
    public boolean supportsRepeat() {
        return true;
    }

    @Override
    public boolean supportsShuffle() {
        return true;
    }

    @Override
    public boolean handleNext(PlaySessionType sessionType) {
        return true;
    }

    @Override
    public boolean handlePrevious(PlaySessionType sessionType) {
        return true;
    }
}
