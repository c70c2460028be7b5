/*
 * Describes what a zone can do while an iHeart playlist source plays. Queue, shuffle, repeat,
 * skip, playback and favorites are allowed, and only rewind is refused. It is the only one of
 * these iHeart policies that is public and allows shuffle and skip. The singleton from getInstance
 * holds no state. Both navigation queries always answer true, and use the session type only to log
 * an IllegalStateException through IHeartLog for a listed set of non-iHeart sessions.
 */
package com.solrovia.playfi.sdk.iheartradio;

import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.ZoneState;

/**
 * This class implements the ZoneState for Playlist sources.
 */
public class IHeartPlaylistPolicy implements ZoneState {
    /**
     * Retrieves the singleton instance of this class.
     *
     * @return  An instance of this type
     */
    static synchronized IHeartPlaylistPolicy getInstance() {
        // InstanceHolder is loaded on the first call, which creates the shared instance exactly
        // once.
        return InstanceHolder.INSTANCE;
    }

    /**
     * Statically scoped instance holder class.
     */
    private static class InstanceHolder {
        /**
         * The instance has no fields, so all callers share the same fixed answers.
         */
        private static final IHeartPlaylistPolicy INSTANCE = new IHeartPlaylistPolicy();
    }

    @Override
    public boolean supportsQueue() {
        // Queue management and navigation are supported by IHeart
        return true;
    }

    @Override
    public boolean supportsShuffle() {
        // Shuffling is supported by IHeart
        return true;
    }

    @Override
    public boolean supportsRepeat() {
        // Repeat is supported by IHeart
        return true;
    }

    @Override
    public boolean supportsPlayback() {
        // Media may always be played.
        return true;
    }

    @Override
    public boolean supportsSkip() {
        // Skipping to the next song is always allowed.
        return true;
    }

    @Override
    public boolean supportsRewind() {
        // Rewinding is not supported.
        return false;
    }

    @Override
    public boolean supportsFavorites() {
        return true;
    }

    @Override
    public boolean isPreviousSupported(PlaySessionType sessionType) {
        // A null session would make the enum switch throw NullPointerException, so null skips
        // straight to true.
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
                    // With no break, control reaches default, so the logged session still gets
                    // true from the return below.
                    IHeartLog.logThrowable(new IllegalStateException("Unexpected session [" + sessionType + "] for IHeart Previous Playlist"));
                default:
                    break;
            }
        }
        // Going back is allowed for every session, null included; PLAYFI_SPOTIFY_SESSION logs
        // first and then returns true.
        return true;
    }

    @Override
    public boolean isNextSupported(PlaySessionType sessionType) {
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
                    // This log is the only effect; the result matches the unlisted sessions.
                    IHeartLog.logThrowable(new IllegalStateException("Unexpected session [" + sessionType + "] for IHeart Next Playlist"));
                default:
                    break;
            }
        }
        return true;
    }

    @Override
    public PlaybackSource getSourceType() {
        // Identifies this policy as the playlist source among the iHeart policies that share
        // ZoneState.
        return PlaybackSource.IHEARTRADIO_PLAYLIST;
    }

    @Override
    public AccessLevel getAccessLevel() {
        return AccessLevel.BASIC;
    }
}
