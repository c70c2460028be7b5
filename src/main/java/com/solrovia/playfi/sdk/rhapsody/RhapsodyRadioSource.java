/*
 * Describes a Rhapsody radio playback source as a fixed ZoneState: basic control level, with
 * playback control, shuffle and volume available but seek, repeat, position and previous track
 * not. A single shared instance is built through a nested holder class and handed out by
 * getInstance. The two validate methods sort a session type into three groups: both Alexa sessions
 * are reported as unsupported, ten other listed sessions as unexpected, and null or any other type
 * passes silently. Reports go to ErrorReporter, and both methods return true whatever the session
 * type.
 */
package com.solrovia.playfi.sdk.rhapsody;

import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.ZoneState;

/**
 * A source state class for Rhapsody Radio
 *
 */

class RhapsodyRadioSource implements ZoneState {

    /** Singleton Instance */
    synchronized static RhapsodyRadioSource getInstance() {
        // Reading the holder's field initializes the holder class on the first call, and class
        // initialization runs once, so every caller gets the same object.
        return SingletonHolder.INSTANCE;
    }

    /**
     * Keeps construction of the instance separate from RhapsodyRadioSource's own class
     * initialization, so the instance is created only when getInstance first reads it.
     */
    private static class SingletonHolder {
        private static final RhapsodyRadioSource INSTANCE = new RhapsodyRadioSource();
    }

    @Override
    public PlaybackSource getSource() {
        // Marks this state as the radio variant; the track source returns RHAPSODY_TRACK and
        // reports a different set of capability flags.
        return PlaybackSource.RHAPSODY_RADIO;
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
        // For radio, seek, repeat, position and previous track all report false, while shuffle and
        // volume report true.
        return false;
    }

    @Override
    public boolean supportsRepeat() {
        return false;
    }

    @Override
    public boolean supportsShuffle() {
        return true;
    }

    @Override
    public boolean supportsPosition() {
        return false;
    }

    @Override
    public boolean supportsPreviousTrack() {
        return false;
    }

    @Override
    public boolean supportsVolume() {
        return true;
    }

    /**
     * Reports unsupported or unexpected sessions for Previous Radio; always returns true.
     */
    @Override
    public boolean validatePreviousRadio(PlaySessionType playSessionType) {

        // Switching on a null enum would throw NullPointerException, so a null session skips the
        // switch, reports nothing and still returns true.
        if (playSessionType != null) {
            switch (playSessionType) {
                case PLAYFI_ALEXA_3PDA_SESSION:
                case PLAYFI_ALEXA_AVS_SESSION:
                    // The exception is built only to be passed to ErrorReporter; it is never
                    // thrown, so the caller continues normally.
                    ErrorReporter.report(new UnsupportedOperationException("Unsupported session [" + playSessionType + "] " +
                            "for Rhapsody Previous Radio"));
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
                    // UnsupportedOperationException, with the session name in the message.
                    ErrorReporter.report(new IllegalStateException("Unexpected session [" + playSessionType + "] " +
                            "for Rhapsody Previous Radio"));
                    break;
                // Every session type not listed above ends here without a report.
                default:
                    // Do nothing
            }
        }

        // The result never depends on the session type, so callers learn of a problem only through
        // ErrorReporter.
        return true;
    }

    /**
     * Reports unsupported or unexpected sessions for Next Radio; always returns true.
     */
    @Override
    public boolean validateNextRadio(PlaySessionType playSessionType) {

        // Same sorting as validatePreviousRadio; only the message text says Next Radio.
        if (playSessionType != null) {
            switch (playSessionType) {
                case PLAYFI_ALEXA_3PDA_SESSION:
                case PLAYFI_ALEXA_AVS_SESSION:
                    ErrorReporter.report(new UnsupportedOperationException("Unsupported session [" + playSessionType + "] " +
                            "for Rhapsody Next Radio"));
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
                            "for Rhapsody Next Radio"));
                    break;
                default:
                    // Do nothing
            }
        }

        return true;
    }

}
