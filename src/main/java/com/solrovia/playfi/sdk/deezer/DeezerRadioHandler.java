/*
 * Tells the player layer how a Deezer radio source behaves in a zone: a flow of tracks that can
 * be paused and skipped forward, but not seeked, repeated, shuffled or queued.
 */
package com.solrovia.playfi.sdk.deezer;

import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.ZoneState;

class DeezerRadioHandler implements ZoneState {
    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialisation guarantees it is built exactly once.
     */
    private static class RadioHandlerHolder {
        private static final DeezerRadioHandler INSTANCE = new DeezerRadioHandler();
    }

    static synchronized DeezerRadioHandler getInstance() {
        return RadioHandlerHolder.INSTANCE;
    }

    @Override
    public boolean allowPrevious(PlaySessionType playSessionType) {
        // A null session type skips the check: true is returned and nothing is logged.
        if (playSessionType == null) return true;

        // Session types not named in the cases leave the switch silently; whatever the type, the
        // result is true.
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
                // The exception is logged, never thrown, and the method goes on to return true.
                DeezerLogger.logException(new IllegalStateException("Unexpected session [" + playSessionType + "] for Deezer Previous Radio"));
                break;
        }

        return true;
    }

    @Override
    public boolean allowNext(PlaySessionType playSessionType) {
        // Same null rule as allowPrevious: allow and log nothing.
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
                // Only a log entry; the break leads to the same true result as every other path.
                DeezerLogger.logException(new IllegalStateException("Unexpected session [" + playSessionType + "] for Deezer Next Radio"));
                break;
        }

        return true;
    }

    @Override
    public PlaybackSource getMediaType() {
        return PlaybackSource.DEEZER_RADIO;
    }

    @Override
    public BehaviorType getPlaybackType() {
        return BehaviorType.BASIC;
    }

    @Override
    public boolean supportsShuffle() {
        return false;
    }

    @Override
    public boolean supportsRepeat() {
        return false;
    }

    @Override
    public boolean supportsSeek() {
        return false;
    }

    @Override
    public boolean supportsQueue() {
        return false;
    }


    @Override
    public boolean supportsPause() {
        return true;
    }

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public boolean supportsVolume() {
        return true;
    }
}
