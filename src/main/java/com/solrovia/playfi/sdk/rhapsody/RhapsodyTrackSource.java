/*
 * Describes a Rhapsody track playback source as a fixed ZoneState: basic control level, with
 * playback control, seek, repeat, shuffle, position and volume available but previous track not.
 * One shared instance comes from a nested holder class through getInstance. validatePreviousRadio
 * and validateNextRadio sort a session type into three groups: both Alexa sessions are reported as
 * unsupported, ten other listed sessions as unexpected, and null or any other type passes with no
 * report. Reports go to ErrorReporter, and both methods return true in every case.
 */
package com.solrovia.playfi.sdk.rhapsody;

import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.ZoneState;

/**
 * A source state class for Rhapsody Track
 *
 */

class RhapsodyTrackSource implements ZoneState {

    /** Singleton Instance */
    synchronized static RhapsodyTrackSource getInstance() {
        // The holder class is initialized on the first call, and class initialization runs once,
        // so all callers share one instance.
        return SingletonHolder.INSTANCE;
    }

    /**
     * Puts the instance in its own class, so it is created only when getInstance first reads it.
     */
    private static class SingletonHolder {
        private static final RhapsodyTrackSource INSTANCE = new RhapsodyTrackSource();
    }

    @Override
    public PlaybackSource getSource() {
        // Marks this state as the track variant; unlike the radio source, it reports seek, repeat
        // and position as available.
        return PlaybackSource.RHAPSODY_TRACK;
    }

    @Override
    public ControlLevel getControlLevel() {
        return ControlLevel.BASIC;
    }

    @Override
    public boolean supportsPlaybackControl() {
        return true;
    }

    @Override
    public boolean supportsSeek() {
        return true;
    }

    @Override
    public boolean supportsRepeat() {
        return true;
    }

    @Override
    public boolean supportsShuffle() {
        return true;
    }

    @Override
    public boolean supportsPosition() {
        return true;
    }

    @Override
    public boolean supportsPreviousTrack() {
        // Previous track stays false here, as it does for the radio source, even though the other
        // track capabilities are true.
        return false;
    }

    @Override
    public boolean supportsVolume() {
        return true;
    }

    /**
     * Reports unsupported or unexpected sessions for Previous Track; always returns true.
     */
    @Override
    public boolean validatePreviousRadio(PlaySessionType playSessionType) {

        // A null session skips the switch, which would throw on a null enum, so the method reports
        // nothing and returns true.
        if (playSessionType != null) {
            switch (playSessionType) {
                case PLAYFI_ALEXA_3PDA_SESSION:
                case PLAYFI_ALEXA_AVS_SESSION:
                    // The exception is only handed to ErrorReporter and never thrown; the message
                    // names the session and Rhapsody Previous Track.
                    ErrorReporter.report(new UnsupportedOperationException("Unsupported session [" + playSessionType + "] " +
                            "for Rhapsody Previous Track"));
                    break;
                case PLAYFI_DIRECT_STREAM_SESSION:
                case PLAYFI_SPOTIFY_SESSION:
                case PLAYFI_TV_MULTIROOM_SESSION:
                case PLAYFI_REDISTRIBUTION_SESSION:
                case PLAYFI_DMR_SESSION:
                case PLAYFI_QPLAY_DMR_SESSION:
                case PLAYFI_EXTERNAL_SOURCE_SESSION:
                case PLAYFI_WINDOWS_VIDEO_SESSION:
                case PLAYFI_AIRPLAY2_SESSION:
                case PLAYFI_GOOGLE_CAST_SESSION:
                    // These ten session types are reported as IllegalStateException rather than
                    // UnsupportedOperationException.
                    ErrorReporter.report(new IllegalStateException("Unexpected session [" + playSessionType + "] " +
                            "for Rhapsody Previous Track"));
                    break;
                // Every session type not listed falls through here silently.
                default:
                    // Do nothing
            }
        }

        // The result never depends on the session type, so problems surface only through
        // ErrorReporter.
        return true;
    }

    /**
     * Reports unsupported or unexpected sessions for Next Track; always returns true.
     */
    @Override
    public boolean validateNextRadio(PlaySessionType playSessionType) {

        // Same sorting as validatePreviousRadio; only the message text says Next Track.
        if (playSessionType != null) {
            switch (playSessionType) {
                case PLAYFI_ALEXA_3PDA_SESSION:
                case PLAYFI_ALEXA_AVS_SESSION:
                    ErrorReporter.report(new UnsupportedOperationException("Unsupported session [" + playSessionType + "] " +
                            "for Rhapsody Next Track"));
                    break;
                case PLAYFI_DIRECT_STREAM_SESSION:
                case PLAYFI_SPOTIFY_SESSION:
                case PLAYFI_TV_MULTIROOM_SESSION:
                case PLAYFI_REDISTRIBUTION_SESSION:
                case PLAYFI_DMR_SESSION:
                case PLAYFI_QPLAY_DMR_SESSION:
                case PLAYFI_EXTERNAL_SOURCE_SESSION:
                case PLAYFI_WINDOWS_VIDEO_SESSION:
                case PLAYFI_AIRPLAY2_SESSION:
                case PLAYFI_GOOGLE_CAST_SESSION:
                    ErrorReporter.report(new IllegalStateException("Unexpected session [" + playSessionType + "] " +
                            "for Rhapsody Next Track"));
                    break;
                default:
                    // Do nothing
            }
        }

        return true;
    }

}
