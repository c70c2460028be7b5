/*
 * Fixed capability table for DLNA playback, handed out as one shared instance. Every supports
 * method returns a constant: shuffle, queue, stop, pause and volume are true, and repeat and
 * record are false. The previous and next checks always answer true. They first log an exception
 * when the session type belongs to another playback path, so callers with such a session show up
 * in the logs without being refused.
 */
package com.solrovia.playfi.sdk.dlna;

import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.sdk.player.DlnaHandler;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.ZoneState;
import com.solrovia.playfi.sdk.player.ZoneState.BehaviorType;

/**
 * Implementation of {@link ZoneState} describing the capabilities of DLNA playback, and the DLNA
 * source's handler on a zone: every speaker can play a media server's items.
 */
class DlnaPlaybackSupport implements ZoneState, DlnaHandler {

    /**
     * Holder idiom: class loading builds the instance once, the first time getInstance touches the
     * holder.
     */
    private static class InstanceHolder {
        private static final DlnaPlaybackSupport instance = new DlnaPlaybackSupport();
    }

    static synchronized DlnaPlaybackSupport getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canGoPrevious(PlaySessionType type) {
        // A null type returns before the switch, since switching on a null enum would throw
        // NullPointerException.
        if (type == null) {
            return true;
        }
        // Alexa sessions log UnsupportedOperationException, the listed non-DLNA sessions log
        // IllegalStateException, and any other type logs nothing. No branch changes the result, so
        // PLAYFI_SPOTIFY_SESSION, for example, logs an exception and still yields true.
        switch (type) {
            case PLAYFI_ALEXA_AVS_SESSION:
            case PLAYFI_ALEXA_3PDA_SESSION:
                DlnaLog.logException(new UnsupportedOperationException("Unsupported session [" + type + "] for Dlna Previous"));
                break;
            case PLAYFI_GOOGLE_CAST_SESSION:
            case PLAYFI_AIRPLAY2_SESSION:
            case PLAYFI_DMR_SESSION:
            case PLAYFI_QPLAY_DMR_SESSION:
            case PLAYFI_EXTERNAL_SOURCE_SESSION:
            case PLAYFI_WINDOWS_VIDEO_SESSION:
            case PLAYFI_TV_MULTIROOM_SESSION:
            case PLAYFI_REDISTRIBUTION_SESSION:
            case PLAYFI_DIRECT_STREAM_SESSION:
            case PLAYFI_SPOTIFY_SESSION:
                DlnaLog.logException(new IllegalStateException("Unexpected session [" + type + "] for Dlna Previous"));
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canGoNext(PlaySessionType type) {
        if (type == null) {
            return true;
        }
        // Same mapping as canGoPrevious, with "Next" in the logged message, and again every path
        // returns true.
        switch (type) {
            case PLAYFI_ALEXA_AVS_SESSION:
            case PLAYFI_ALEXA_3PDA_SESSION:
                DlnaLog.logException(new UnsupportedOperationException("Unsupported session [" + type + "] for Dlna Next"));
                break;
            case PLAYFI_GOOGLE_CAST_SESSION:
            case PLAYFI_AIRPLAY2_SESSION:
            case PLAYFI_DMR_SESSION:
            case PLAYFI_QPLAY_DMR_SESSION:
            case PLAYFI_EXTERNAL_SOURCE_SESSION:
            case PLAYFI_WINDOWS_VIDEO_SESSION:
            case PLAYFI_TV_MULTIROOM_SESSION:
            case PLAYFI_REDISTRIBUTION_SESSION:
            case PLAYFI_DIRECT_STREAM_SESSION:
            case PLAYFI_SPOTIFY_SESSION:
                DlnaLog.logException(new IllegalStateException("Unexpected session [" + type + "] for Dlna Next"));
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean supportsShuffle() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean supportsRepeat() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean supportsQueue() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean supportsRecord() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean supportsStop() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean supportsPause() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean supportsVolume() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PlaybackSource getMediaType() {
        // Constant source tag, the same for every call regardless of any session.
        return PlaybackSource.DLNA_MEDIA;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BehaviorType getPlaybackState() {
        // A fixed NONE rather than a live value, since nothing in this class tracks playback.
        return BehaviorType.NONE;
    }

}
