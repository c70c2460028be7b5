/*
 * Tells the player layer how a Deezer track source behaves in a zone. A single shared instance
 * reports a fixed DEEZER_TRACK media type and BASIC behaviour. It claims support for shuffle,
 * repeat, seek, queue, pause and volume, and says the source is never live. The previous/next
 * checks always allow skipping; for the session types listed in the switch they also log an
 * IllegalStateException through DeezerLogger, so the odd pairing is recorded without blocking the
 * user.
 */
package com.solrovia.playfi.sdk.deezer;

import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.ZoneState;

class DeezerTrackSupport implements ZoneState {
    /**
     * Holder idiom: the instance is built only when getInstance first touches this class, and JVM
     * class initialisation guarantees that happens exactly once.
     */
    private static class TrackSupportHolder {
        private static final DeezerTrackSupport INSTANCE = new DeezerTrackSupport();
    }

    static synchronized DeezerTrackSupport getInstance() {
        return TrackSupportHolder.INSTANCE;
    }

    @Override
    public boolean allowPrevious(PlaySessionType playSessionType) {
        // With no session type there is nothing to check, so skipping is allowed and nothing is
        // logged.
        if (playSessionType == null) return true;

        // Any session type not named in the cases falls out of the switch silently; every path
        // through the method ends in true.
        switch (playSessionType) {

            case PLAYFI_SPOTIFY_SESSION:
            case PLAYFI_DIRECT_STREAM_SESSION:
            case PLAYFI_REDISTRIBUTION_SESSION:
            case PLAYFI_TV_MULTIROOM_SESSION:
            case PLAYFI_WINDOWS_VIDEO_SESSION:
            case PLAYFI_EXTERNAL_SOURCE_SESSION:
            case PLAYFI_QPLAY_DMR_SESSION:
            case PLAYFI_DMR_SESSION:
            case PLAYFI_AIRPLAY2_SESSION:
            case PLAYFI_GOOGLE_CAST_SESSION:
                // This only records the mismatch; after the break the method still returns true,
                // so skipping back is never refused.
                DeezerLogger.logException(new IllegalStateException("Unexpected session [" + playSessionType + "] for Deezer Previous Track"));
                break;
        }

        return true;
    }

    @Override
    public boolean allowNext(PlaySessionType playSessionType) {
        // Same null rule as allowPrevious: no session type means allow without logging.
        if (playSessionType == null) return true;

        switch (playSessionType) {

            case PLAYFI_SPOTIFY_SESSION:
            case PLAYFI_DIRECT_STREAM_SESSION:
            case PLAYFI_REDISTRIBUTION_SESSION:
            case PLAYFI_TV_MULTIROOM_SESSION:
            case PLAYFI_WINDOWS_VIDEO_SESSION:
            case PLAYFI_EXTERNAL_SOURCE_SESSION:
            case PLAYFI_QPLAY_DMR_SESSION:
            case PLAYFI_DMR_SESSION:
            case PLAYFI_AIRPLAY2_SESSION:
            case PLAYFI_GOOGLE_CAST_SESSION:
                // As in allowPrevious, the logged exception is never thrown, and the method goes
                // on to return true.
                DeezerLogger.logException(new IllegalStateException("Unexpected session [" + playSessionType + "] for Deezer Next Track"));
                break;
        }

        return true;
    }

    @Override
    public PlaybackSource getMediaType() {
        return PlaybackSource.DEEZER_TRACK;
    }

    @Override
    public BehaviorType getPlaybackType() {
        return BehaviorType.BASIC;
    }

    @Override
    public boolean supportsShuffle() {
        return true;
    }

    @Override
    public boolean supportsRepeat() {
        return true;
    }

    @Override
    public boolean supportsSeek() {
        return true;
    }

    @Override
    public boolean supportsQueue() {
        return true;
    }

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public boolean supportsPause() {
        return true;
    }

    @Override
    public boolean supportsVolume() {
        return true;
    }
}
