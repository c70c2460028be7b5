/*
 * Describes the playback capabilities of the Dropbox source to the player layer through one shared
 * instance. Its answers are fixed: seeking, pausing, stopping and shuffling are allowed, while
 * repeat, queueing and live streaming are not, and the behaviour type is BASIC. The skip methods
 * take no action themselves. They only report to DropboxLogger when the session type is one that
 * Dropbox playback does not expect, and then report success to the caller in every case.
 */
package com.solrovia.playfi.sdk.dropbox;

import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.ZoneState;
import com.solrovia.playfi.sdk.player.ZoneState.BehaviorType;

/**
 * A Music Source that represents Dropbox.
 *
 */
class DropboxMediaSource implements ZoneState {

    @Override
    public PlaybackSource getSourceType() {
        return PlaybackSource.DROPBOX_MEDIA;
    }

    @Override
    public boolean isSeekable() {
        return true;
    }

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public boolean isPausable() {
        return true;
    }

    @Override
    public boolean isStoppable() {
        return true;
    }

    @Override
    public boolean isRepeatable() {
        return false;
    }

    @Override
    public boolean isQueueable() {
        return false;
    }

    @Override
    public boolean isShuffleable() {
        return true;
    }

    @Override
    public BehaviorType getPlaybackMode() {
        return BehaviorType.BASIC;
    }

    @Override
    public boolean skipToPrevious(PlaySessionType playSessionType) {
        // A null session type skips the check entirely. Otherwise Alexa sessions are logged as
        // unsupported, the listed other session types are logged as unexpected, and any type not
        // listed falls through the switch without logging.
        if (playSessionType != null) {
            switch(playSessionType) {
                case PLAYFI_ALEXA_3PDA_SESSION:
                case PLAYFI_ALEXA_AVS_SESSION:
                    DropboxLogger.logException(new UnsupportedOperationException("Unsupported session [" + playSessionType + "] for Dropbox Previous"));
                    break;
                case PLAYFI_QPLAY_DMR_SESSION:
                case PLAYFI_DIRECT_STREAM_SESSION:
                case PLAYFI_EXTERNAL_SOURCE_SESSION:
                case PLAYFI_REDISTRIBUTION_SESSION:
                case PLAYFI_TV_MULTIROOM_SESSION:
                case PLAYFI_WINDOWS_VIDEO_SESSION:
                case PLAYFI_DMR_SESSION:
                case PLAYFI_AIRPLAY2_SESSION:
                case PLAYFI_SPOTIFY_SESSION:
                case PLAYFI_GOOGLE_CAST_SESSION:
                    DropboxLogger.logException(new IllegalStateException("Unexpected session [" + playSessionType + "] for Dropbox Previous"));
                    break;
            }
        }
        // True is returned for every input, including the logged cases, so the result does not
        // tell the caller whether the session type was accepted.
        return true;
    }

    @Override
    public boolean skipToNext(PlaySessionType playSessionType) {
        // Uses the same classification as skipToPrevious, and only the message text differs.
        if (playSessionType != null) {
            switch(playSessionType) {
                case PLAYFI_ALEXA_3PDA_SESSION:
                case PLAYFI_ALEXA_AVS_SESSION:
                    DropboxLogger.logException(new UnsupportedOperationException("Unsupported session [" + playSessionType + "] for Dropbox Next"));
                    break;
                case PLAYFI_QPLAY_DMR_SESSION:
                case PLAYFI_DIRECT_STREAM_SESSION:
                case PLAYFI_EXTERNAL_SOURCE_SESSION:
                case PLAYFI_REDISTRIBUTION_SESSION:
                case PLAYFI_TV_MULTIROOM_SESSION:
                case PLAYFI_WINDOWS_VIDEO_SESSION:
                case PLAYFI_DMR_SESSION:
                case PLAYFI_AIRPLAY2_SESSION:
                case PLAYFI_SPOTIFY_SESSION:
                case PLAYFI_GOOGLE_CAST_SESSION:
                    DropboxLogger.logException(new IllegalStateException("Unexpected session [" + playSessionType + "] for Dropbox Next"));
                    break;
            }
        }
        return true;
    }

    /**
     * Get an instance of this class.
     *
     * @return An instances of the Dropbox media source.
     */
    static synchronized DropboxMediaSource getInstance() {
        // The holder class defers creating the instance until this first call, and every caller
        // receives that same object.
        return InstanceHolder.instance;
    }

    /**
     * Holder class for the instance.
     */
    private static class InstanceHolder {
        private static final DropboxMediaSource instance = new DropboxMediaSource();
    }
}
