/*
 * Shared ZoneState instance that reports episodes as the TUNEIN_PODCAST source. It answers true to
 * all four capability checks (pause, stop, seek and metadata), so every one of those controls is
 * reported as available for TuneIn episodes.
 */
package com.solrovia.playfi.sdk.tunein;

import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.ZoneState;

/**
 * Playback source behaviour for TuneIn episodes: pause, stop and metadata, and seek.
 */
class TuneInPodcastSource implements ZoneState {

    private static final TuneInPodcastSource INSTANCE = new TuneInPodcastSource();

    static TuneInPodcastSource getInstance() {
        return INSTANCE;
    }

    @Override
    public PlaybackSource getPlaybackSource() {
        return PlaybackSource.TUNEIN_PODCAST;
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
