/*
 * Describes how a TuneIn station behaves as a zone's playback source. A single shared instance
 * reports the TUNEIN_STATION source and no special behaviour type. It allows pause, stop and
 * metadata, but not seek, shuffle, repeat or thumbs. Previous and next are never honoured for
 * stations: both always return false, and they log only when called during one of the listed
 * non-TuneIn sessions.
 */
package com.solrovia.playfi.sdk.tunein;

import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.ZoneState;

/**
 * Playback source behaviour for TuneIn stations.
 */
class TuneInSource implements ZoneState {

    /**
     * Returns the one instance held by SourceHolder, which the JVM creates when that holder class
     * is first loaded.
     */
    static synchronized TuneInSource getInstance() {
        return SourceHolder.INSTANCE;
    }

    @Override
    public boolean skipToPrevious(PlaySessionType playSession) {
        // A null session returns false straight away, without logging.
        if (playSession != null) {
            // Only the sessions listed here are logged as unexpected, and any other session type
            // passes through the switch and still returns false. For example, during
            // PLAYFI_DMR_SESSION one exception is logged, then false is returned.
            switch (playSession) {
                case PLAYFI_SPOTIFY_SESSION:
                case PLAYFI_DIRECT_STREAM_SESSION:
                case PLAYFI_REDISTRIBUTION_SESSION:
                case PLAYFI_TV_MULTIROOM_SESSION:
                case PLAYFI_WINDOWS_VIDEO_SESSION:
                case PLAYFI_EXTERNAL_SOURCE_SESSION:
                case PLAYFI_QPLAY_DMR_SESSION:
                case PLAYFI_DMR_SESSION:
                case PLAYFI_AIRPLAY2_SESSION:
                case PLAYFI_GOOGLE_CAST_SESSION: {
                    TuneInLog.logException(new IllegalStateException("Unexpected session [" + playSession + "] for TuneIn Previous Station"));
                }
            }
        } else {
            return false;
        }
        return false;
    }

    @Override
    public boolean skipToNext(PlaySessionType playSession) {
        if (playSession != null) {
            // Mirrors skipToPrevious: the same sessions are logged, with Next Station in the
            // message, and every path returns false.
            switch (playSession) {
                case PLAYFI_SPOTIFY_SESSION:
                case PLAYFI_DIRECT_STREAM_SESSION:
                case PLAYFI_REDISTRIBUTION_SESSION:
                case PLAYFI_TV_MULTIROOM_SESSION:
                case PLAYFI_WINDOWS_VIDEO_SESSION:
                case PLAYFI_EXTERNAL_SOURCE_SESSION:
                case PLAYFI_QPLAY_DMR_SESSION:
                case PLAYFI_DMR_SESSION:
                case PLAYFI_AIRPLAY2_SESSION:
                case PLAYFI_GOOGLE_CAST_SESSION: {
                    TuneInLog.logException(new IllegalStateException("Unexpected session [" + playSession + "] for TuneIn Next Station"));
                }
            }
        } else {
            return false;
        }
        return false;
    }

    @Override
    public PlaybackSource getPlaybackSource() {
        return PlaybackSource.TUNEIN_STATION;
    }

    @Override
    public ZoneState.BehaviorType getBehaviorType() {
        return ZoneState.BehaviorType.NONE;
    }

    @Override
    public boolean supportsPause() {
        return true;
    }

    @Override
    public boolean supportsSeek() {
        return false;
    }

    @Override
    public boolean supportsShuffle() {
        return false;
    }

    @Override
    public boolean supportsStop() {
        return true;
    }

    @Override
    public boolean supportsRepeat() {
        return false;
    }

    @Override
    public boolean supportsThumbs() {
        return false;
    }

    @Override
    public boolean supportsMetadata() {
        return true;
    }

    /**
     * Holder class, so the instance is built only when getInstance first touches it.
     */
    private static class SourceHolder {

        private static final TuneInSource INSTANCE = new TuneInSource();
    }
}
