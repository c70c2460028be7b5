/*
 * Reports the capabilities of the Juke radio source as a ZoneState singleton: always available,
 * with resume and seek, and without shuffle, repeat or track skipping. The previous and next radio
 * checks always answer true. For the listed session types they first log a throwable, which leaves
 * a trace without changing the answer.
 */
package com.solrovia.playfi.sdk.juke;

import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.ZoneState;

@SuppressWarnings("WeakerAccess")
public class JukeRadioSource implements ZoneState {

    /**
     * Holder idiom: INSTANCE is created when InstanceHolder is first loaded, on the first call
     * here.
     */
    static synchronized JukeRadioSource getInstance() {
        return JukeRadioSource.InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final JukeRadioSource INSTANCE = new JukeRadioSource();
    }

    @Override
    public boolean isAvailable() {
        return true;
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
    public boolean supportsResume() {
        return true;
    }

    @Override
    public boolean supportsSkipBack() {
        return false;
    }

    @Override
    public boolean supportsSkipForward() {
        return false;
    }

    @Override
    public boolean supportsSeek() {
        return true;
    }

    /**
     * Returns true for every input, including null; the switch only logs. The first ten listed
     * sessions log an IllegalStateException, the two Alexa sessions log an
     * UnsupportedOperationException, and any other type logs nothing.
     */
    @Override
    public boolean supportsPreviousRadio(PlaySessionType playSessionType) {
        if (playSessionType != null) {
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
                    JukeLog.logThrowable(new IllegalStateException("Unexpected session [" + playSessionType + "] for Juke Previous Radio"));
                    break;
                case PLAYFI_ALEXA_AVS_SESSION:
                case PLAYFI_ALEXA_3PDA_SESSION:
                    JukeLog.logThrowable(new UnsupportedOperationException("Unsupported session [" + playSessionType + "] for Juke Previous Radio"));
                    break;
            }
        }

        return true;
    }

    /**
     * Same rule as supportsPreviousRadio, with messages naming Next Radio.
     */
    @Override
    public boolean supportsNextRadio(PlaySessionType playSessionType) {
        if (playSessionType != null) {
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
                    JukeLog.logThrowable(new IllegalStateException("Unexpected session [" + playSessionType + "] for Juke Next Radio"));
                    break;
                case PLAYFI_ALEXA_AVS_SESSION:
                case PLAYFI_ALEXA_3PDA_SESSION:
                    JukeLog.logThrowable(new UnsupportedOperationException("Unsupported session [" + playSessionType + "] for Juke Next Radio"));
                    break;
            }
        }

        return true;
    }

    @Override
    public PlaybackSource getRadioType() {
        return PlaybackSource.JUKE_RADIO;
    }

    @Override
    public AccessLevel getAccessLevel() {
        // BASIC for every caller and session.
        return AccessLevel.BASIC;
    }
}
