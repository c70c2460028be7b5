/*
 * Describes live SiriusXM radio as a zone state. It reports the SIRIUSXM_RADIO source and BASIC
 * behaviour, allows pause, favorites and volume, and refuses shuffle, repeat, seek and queue. Both
 * skip checks only log when one of the listed session types is passed in, and they never block
 * skipping. Every answer is a constant or depends only on the session argument, so the one shared
 * instance carries no state.
 */
package com.solrovia.playfi.sdk.siriusxm;

import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.ZoneState;

class SiriusXmSource implements ZoneState {

    /**
     * The JVM initializes the holder class once, on the first getInstance call, so every caller
     * shares this single instance.
     */
    private static class SourceHolder {
        private static final SiriusXmSource instance = new SiriusXmSource();
    }

    static synchronized SiriusXmSource getInstance() {
        return SourceHolder.instance;
    }

    @Override
    public PlaybackSource getPlaybackSource() {
        return PlaybackSource.SIRIUSXM_RADIO;
    }

    @Override
    public BehaviorType getBehaviorType() {
        return BehaviorType.BASIC;
    }

    @Override
    public boolean supportsPause() {
        return true;
    }

    /**
     * Always returns false. Each of the ten listed session types logs an IllegalStateException
     * marking it as unexpected for SiriusXM, while any other type, and null, return false without
     * logging.
     */
    @Override
    public boolean isSkipPreviousBlocked(PlaySessionType currentSession) {
        boolean blockSkipNext = false;
        if (null != currentSession) {
            switch (currentSession) {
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
                    // Logging is the only effect of this branch; the flag stays false, so skipping
                    // back is still allowed.
                    SiriusXmLog.logException(new IllegalStateException("Unexpected session [" + currentSession + "] for SiriusXm Previous Radio"));
                    break;
                default:
                    blockSkipNext = false;
                    break;
            }
        }
        return blockSkipNext;
    }

    /**
     * Follows the same rule as isSkipPreviousBlocked, with the message naming Next; for example,
     * PLAYFI_DMR_SESSION logs an exception and still returns false.
     */
    @Override
    public boolean isSkipNextBlocked(PlaySessionType currentSession) {
        boolean blockSkipNext = false;
        if (null != currentSession) {
            switch (currentSession) {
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
                    SiriusXmLog.logException(new IllegalStateException("Unexpected session [" + currentSession + "] for SiriusXm Next Radio"));
                    break;
                default:
                    blockSkipNext = false;
                    break;
            }
        }
        return blockSkipNext;
    }

    /**
     * This and the remaining capability answers are fixed constants and do not depend on the
     * session or the zone.
     */
    @Override
    public boolean supportsShuffle() {
        return false;
    }

    @Override
    public boolean supportsRepeat() {
        return false;
    }

    @Override
    public boolean supportsFavorites() {
        return true;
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
    public boolean supportsVolume() {
        return true;
    }
}
