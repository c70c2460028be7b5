/*
 * Describes what a zone can do while an iHeart live radio source plays: queue, playback and
 * favorites are allowed, while shuffle, repeat, skip, rewind and going back are not. The stateless
 * singleton from getInstance answers each query with a constant, except where going forward
 * depends on the session type. Both navigation queries log an IllegalStateException through
 * IHeartLog for the listed non-iHeart sessions without changing the answer.
 */
package com.solrovia.playfi.sdk.iheartradio;

import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.ZoneState;

/**
 * This class implements the ZoneState for Live Radio sources.
 */
class IHeartLiveRadioPolicy implements ZoneState {
    /**
     * Retrieves the singleton instance of this class.
     *
     * @return  An instance of this type
     */
    static synchronized IHeartLiveRadioPolicy getInstance() {
        // The holder idiom defers construction until the first call, and class initialization
        // guarantees a single instance.
        return InstanceHolder.INSTANCE;
    }

    /**
     * Statically scoped instance holder class.
     */
    private static class InstanceHolder {
        private static final IHeartLiveRadioPolicy INSTANCE = new IHeartLiveRadioPolicy();
    }

    @Override
    public boolean supportsQueue() {
        return true;
    }

    @Override
    public boolean supportsShuffle() {
        // Shuffling is not supported by Station sources.
        return false;
    }

    @Override
    public boolean supportsRepeat() {
        // Repeat is not supported by Station sources.
        return false;
    }

    @Override
    public boolean supportsPlayback() {
        // Media may always be played.
        return true;
    }

    @Override
    public boolean supportsSkip() {
        // Skipping is not supported by Station sources.
        return false;
    }

    @Override
    public boolean supportsRewind() {
        // Rewinding is not supported by Station sources.
        return false;
    }

    @Override
    public boolean supportsFavorites() {
        return true;
    }

    @Override
    public boolean isPreviousSupported(PlaySessionType sessionType) {
        // The null guard keeps the enum switch from throwing NullPointerException; null falls
        // through to false.
        if (sessionType != null) {
            switch (sessionType) {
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
                    // Falling through to default means logging is the only effect, so the answer
                    // stays false.
                    IHeartLog.logThrowable(new IllegalStateException("Unexpected session [" + sessionType + "] for IHeart Previous Live Radio"));
                default:
                    break;
            }
        }
        // Going back is refused for every session type, and the switch above only decides whether
        // to log.
        return false;
    }

    @Override
    public boolean isNextSupported(PlaySessionType sessionType) {
        if (sessionType != null) {
            switch (sessionType) {
                case PLAYFI_ALEXA_AVS_SESSION:
                case PLAYFI_ALEXA_3PDA_SESSION:
                    // Only the two Alexa sessions are refused going forward; they return here
                    // before any logging.
                    return false;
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
                    // These sessions are logged, then reach the final return, so
                    // PLAYFI_AIRPLAY2_SESSION, for example, still gets true.
                    IHeartLog.logThrowable(new IllegalStateException("Unexpected session [" + sessionType + "] for IHeart Next Live Radio"));
                default:
                    break;
            }
        }
        // Reached by null, by the logged sessions and by every other session outside the Alexa
        // pair.
        return true;
    }

    @Override
    public PlaybackSource getSourceType() {
        return PlaybackSource.IHEARTRADIO_LIVE_RADIO;
    }

    @Override
    public AccessLevel getAccessLevel() {
        return AccessLevel.BASIC;
    }
}
