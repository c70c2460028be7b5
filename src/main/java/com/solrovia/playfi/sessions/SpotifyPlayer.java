/*
 * Describes the playback abilities of one shared Spotify zone. Seek, shuffle, repeat and rating
 * are reported as unsupported, while pause, stop and volume are supported. Previous and next
 * always answer true. For a fixed set of session types they first report an IllegalStateException
 * through ErrorReporter, then still answer true. A null session type and every other type are not
 * reported.
 */
package com.solrovia.playfi.sessions;

import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.ZoneState;

public final class SpotifyPlayer implements ZoneState {

    static synchronized SpotifyPlayer getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public boolean isSeekSupported() {
        return false;
    }

    @Override
    public boolean isPreviousSupported(PlaySessionType sessionType) {

        // A null session type skips the switch, which would otherwise throw a NullPointerException
        // when switching on an enum.
        if (sessionType != null) {
            switch (sessionType) {
                case PLAYFI_REMOTE_VOLUME_SESSION:
                case PLAYFI_DIRECT_STREAM_SESSION:
                case PLAYFI_REDISTRIBUTION_SESSION:
                case PLAYFI_TV_MULTIROOM_SESSION:
                case PLAYFI_WINDOWS_VIDEO_SESSION:
                case PLAYFI_EXTERNAL_SOURCE_SESSION:
                case PLAYFI_QPLAY_DMR_SESSION:
                case PLAYFI_DMR_SESSION:
                case PLAYFI_AIRPLAY2_SESSION:
                case PLAYFI_GOOGLE_CAST_SESSION:
                    ErrorReporter.report(new IllegalStateException("Unexpected session [" + sessionType + "] for Spotify Previous"));
                    break;
            }
        }
        // The report is only a side effect, so the answer stays true for every session type,
        // including the listed ones.
        return true;
    }

    @Override
    public boolean isNextSupported(PlaySessionType sessionType) {
        if (sessionType != null) {
            switch (sessionType) {
                case PLAYFI_REMOTE_VOLUME_SESSION:
                case PLAYFI_DIRECT_STREAM_SESSION:
                case PLAYFI_REDISTRIBUTION_SESSION:
                case PLAYFI_TV_MULTIROOM_SESSION:
                case PLAYFI_WINDOWS_VIDEO_SESSION:
                case PLAYFI_EXTERNAL_SOURCE_SESSION:
                case PLAYFI_QPLAY_DMR_SESSION:
                case PLAYFI_DMR_SESSION:
                case PLAYFI_AIRPLAY2_SESSION:
                case PLAYFI_GOOGLE_CAST_SESSION:
                    // Same check as for previous, with the message naming Next instead of
                    // Previous.
                    ErrorReporter.report(new IllegalStateException("Unexpected session [" + sessionType + "] for Spotify Next"));
            }
        }

        return true;
    }

    @Override
    public boolean isPauseSupported() {
        return true;
    }

    @Override
    public boolean isShuffleSupported() {
        return false;
    }

    @Override
    public boolean isRepeatSupported() {
        return false;
    }

    @Override
    public PlaybackSource getPlaybackSource() {
        return PlaybackSource.SPOTIFY_MEDIA;
    }

    @Override
    public boolean isStopSupported() {
        return true;
    }

    @Override
    public boolean isRatingSupported() {
        return false;
    }

    @Override
    public boolean isVolumeSupported() {
        return true;
    }

    @Override
    public BehaviorType getBehaviorType() {
        return BehaviorType.NONE;
    }

    private static class InstanceHolder {
        /**
         * Created when InstanceHolder is first loaded on the first getInstance call. It is the
         * same object PlayerRegistry adds to its list.
         */
        private static final SpotifyPlayer instance = new SpotifyPlayer();
    }
}
