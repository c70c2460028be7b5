package com.solrovia.playfi.speaker.status;

/**
 * The host of the speaker bar (the master volume and now-playing bar at the bottom of the
 * screens): screens tell it when what the bar shows may have changed.
 */
public interface SpeakerStatusListener {

    /** Shows again what the current zone plays and its volume. */
    void updateControls();

    void showTooltip();

    void hideTooltip();

    /** The full now-playing screen was closed: the bar shows again. */
    default void dismiss() {
        updateControls();
    }

    /** Playback started from the now-playing screen. */
    default void onPlaybackStarted() {
        updateControls();
    }
}
