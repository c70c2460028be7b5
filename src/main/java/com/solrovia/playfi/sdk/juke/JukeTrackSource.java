package com.solrovia.playfi.sdk.juke;

import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.ZoneState;

/**
 * An implementation of {@link ZoneState} that encapsulates the behavior
 * required to support Juke track playback.
 */
public class JukeTrackSource implements ZoneState {

    /**
     * An instance for this class.
     *
     * @return A handle to the singleton instance of this class.
     */
    static synchronized JukeTrackSource getInstance() {
        // Creation is already thread safe through the class initialization of InstanceHolder. The
        // synchronized modifier only makes callers take a lock in turn.
        return InstanceHolder.INSTANCE;
    }


    /**
     * Holds the actual singleton instance. This is to delay loading of the singleton instance
     * until the first access to it via {@link #getInstance()}.
     * <p>
     * This is a part of the initialize on demand idiom to support a lazy thread safe singleton
     * instance.
     */
    private static class InstanceHolder {
        // Actual singleton instance for this class.
        private static final JukeTrackSource INSTANCE = new JukeTrackSource();
    }

    @Override
    public PlaybackSource getPlaybackSource() {
        return PlaybackSource.JUKE_TRACK;
    }

    @Override
    public ZoneState.Mode getMode() {
        return ZoneState.Mode.BASIC;
    }

    @Override
    public boolean isMetadataSupported() {
        return true;
    }

    @Override
    public boolean isStopSupported() {
        return true;
    }

    @Override
    public boolean isPauseSupported() {
        return true;
    }

    @Override
    public boolean isVolumeSupported() {
        return true;
    }

    @Override
    public boolean isResumeSupported() {
        return true;
    }

    @Override
    public boolean isGroupingSupported() {
        return true;
    }

    @Override
    public boolean isNextTrackSupported(final PlaySessionType sessionType) {

        // A null session type skips every check and still reports support.
        if (sessionType != null) {
            switch (sessionType) {
                // Alexa sessions are logged as unsupported, but logging never changes the result;
                // the method still returns true.
                case PLAYFI_ALEXA_3PDA_SESSION:
                case PLAYFI_ALEXA_AVS_SESSION:
                    JukeLog.logThrowable(new UnsupportedOperationException("Unsupported session [" + sessionType + "] for Juke Next Track"));
                    break;

                // Session types in neither list fall through the switch with no log at all.
                case PLAYFI_DIRECT_STREAM_SESSION:
                case PLAYFI_REDISTRIBUTION_SESSION:
                case PLAYFI_TV_MULTIROOM_SESSION:
                case PLAYFI_WINDOWS_VIDEO_SESSION:
                case PLAYFI_EXTERNAL_SOURCE_SESSION:
                case PLAYFI_QPLAY_DMR_SESSION:
                case PLAYFI_DMR_SESSION:
                case PLAYFI_SPOTIFY_SESSION:
                case PLAYFI_AIRPLAY2_SESSION:
                case PLAYFI_GOOGLE_CAST_SESSION:
                    JukeLog.logThrowable(new IllegalStateException("Unexpected session [" + sessionType + "] for Juke Next Track"));
                    break;
            }
        }

        // True for every session type; unexpected ones only leave a log entry.
        return true;
    }

    @Override
    public boolean isSeekSupported() {
        // Seek is the only capability this source reports as unsupported.
        return false;
    }

    @Override
    public boolean isPreviousTrackSupported(final PlaySessionType sessionType) {

        // Mirrors isNextTrackSupported; keep both session lists in step when a session type is
        // added.
        if (sessionType != null) {
            switch (sessionType) {
                case PLAYFI_ALEXA_3PDA_SESSION:
                case PLAYFI_ALEXA_AVS_SESSION:
                    JukeLog.logThrowable(new UnsupportedOperationException("Unsupported session [" + sessionType + "] for Juke Previous Track"));
                    break;

                case PLAYFI_DIRECT_STREAM_SESSION:
                case PLAYFI_REDISTRIBUTION_SESSION:
                case PLAYFI_TV_MULTIROOM_SESSION:
                case PLAYFI_WINDOWS_VIDEO_SESSION:
                case PLAYFI_EXTERNAL_SOURCE_SESSION:
                case PLAYFI_QPLAY_DMR_SESSION:
                case PLAYFI_DMR_SESSION:
                case PLAYFI_SPOTIFY_SESSION:
                case PLAYFI_AIRPLAY2_SESSION:
                case PLAYFI_GOOGLE_CAST_SESSION:
                    JukeLog.logThrowable(new IllegalStateException("Unexpected session [" + sessionType + "] for Juke Previous Track"));
                    break;
            }
        }

        return true;
    }
}
