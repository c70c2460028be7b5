/*
 * Describes what Qobuz playback offers in a zone: fixed capability flags, the Qobuz track type and
 * a basic support level. One shared instance is handed out by getInstance. handlePrevious and
 * handleNext never act on the session themselves. They only log session types that should not
 * reach Qobuz, then report the request as handled.
 */
package com.solrovia.playfi.sdk.qobuz;

import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.ZoneState;

class QobuzSource implements ZoneState {

    /**
     * The holder's static field is created by JVM class initialization the first time this method
     * touches the holder, so every call returns that same object.
     */
    static synchronized QobuzSource getInstance() {
        return SingletonHolder.mInstance;
    }

    @Override
    public boolean supportsVolume() {
        // Volume is the only capability this source reports as unsupported; queue, repeat, seek,
        // pause, playlist and shuffle all return true.
        return false;
    }

    @Override
    public boolean supportsQueue() {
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
    public boolean supportsPause() {
        return true;
    }

    @Override
    public boolean supportsPlaylist() {
        return true;
    }

    @Override
    public boolean supportsShuffle() {
        return true;
    }

    @Override
    public boolean handlePrevious(PlaySessionType playSessionType) {
        if (playSessionType != null) {
            switch (playSessionType) {

                case PLAYFI_SPOTIFY_SESSION:
                case PLAYFI_EXTERNAL_SOURCE_SESSION:
                case PLAYFI_QPLAY_DMR_SESSION:
                case PLAYFI_DIRECT_STREAM_SESSION:
                case PLAYFI_REDISTRIBUTION_SESSION:
                case PLAYFI_TV_MULTIROOM_SESSION:
                case PLAYFI_WINDOWS_VIDEO_SESSION:
                case PLAYFI_DMR_SESSION:
                case PLAYFI_AIRPLAY2_SESSION:
                case PLAYFI_GOOGLE_CAST_SESSION:
                    QobuzLog.logThrowable(new IllegalStateException(
                            "Unexpected session [" + playSessionType + "] for Qobuz Previous"));
                    break;
                case PLAYFI_ALEXA_3PDA_SESSION:
                case PLAYFI_ALEXA_AVS_SESSION:
                    QobuzLog.logThrowable(new UnsupportedOperationException(
                            "Unsupported session [" + playSessionType + "] for Qobuz Previous"));
                    break;
            }
        }

        return true;
    }
    @Override
    public boolean handleNext(PlaySessionType playSessionType) {
        if (playSessionType != null) {
            switch (playSessionType) {

                case PLAYFI_SPOTIFY_SESSION:
                case PLAYFI_EXTERNAL_SOURCE_SESSION:
                case PLAYFI_QPLAY_DMR_SESSION:
                case PLAYFI_DIRECT_STREAM_SESSION:
                case PLAYFI_REDISTRIBUTION_SESSION:
                case PLAYFI_TV_MULTIROOM_SESSION:
                case PLAYFI_WINDOWS_VIDEO_SESSION:
                case PLAYFI_DMR_SESSION:
                case PLAYFI_AIRPLAY2_SESSION:
                case PLAYFI_GOOGLE_CAST_SESSION:
                    QobuzLog.logThrowable(new IllegalStateException(
                            "Unexpected session [" + playSessionType + "] for Qobuz Next"));
                    break;
                case PLAYFI_ALEXA_3PDA_SESSION:
                case PLAYFI_ALEXA_AVS_SESSION:
                    QobuzLog.logThrowable(new UnsupportedOperationException(
                            "Unsupported session [" + playSessionType + "] for Qobuz Next"));
                    break;
            }
        }

        return true;
    }

    @Override
    public PlaybackSource getTrackType() {
        return PlaybackSource.QOBUZ_TRACK;
    }

    @Override
    public SupportLevel getSupportLevel() {
        return SupportLevel.BASIC;
    }

    /**
     * Holder idiom: the nested class is initialized only when getInstance first reads mInstance,
     * which defers creation until then.
     */
    private static class SingletonHolder {
        private static final QobuzSource mInstance = new QobuzSource();
    }

}
