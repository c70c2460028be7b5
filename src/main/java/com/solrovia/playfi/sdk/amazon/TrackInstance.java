/*
 * One track in a chunk of tracks: its definition, where it sits, the pointers to its neighbours and the event collector reported with its playback events.
 */
package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/**
 * Every field stays null until it is set; the getters hand back the stored objects.
 */
public class TrackInstance implements Serializable {

    private static final long serialVersionUID = 1L;

    private TrackDefinition trackDefinition;
    private TrackPointer trackPointer;
    /**
     * A pointer set apart from trackPointer and never computed from it.
     */
    private TrackPointer shuffleToggledTrackPointer;
    /**
     * A string kept as received, with no check on its form; a query string is appended to the
     * event collector when a report is sent.
     */
    private String playbackEventCollector;

    public TrackDefinition getTrackDefinition() {
        return trackDefinition;
    }

    public void setTrackDefinition(final TrackDefinition trackDefinition) {
        this.trackDefinition = trackDefinition;
    }

    public TrackPointer getTrackPointer() {
        return trackPointer;
    }

    public void setTrackPointer(final TrackPointer trackPointer) {
        this.trackPointer = trackPointer;
    }

    public TrackPointer getShuffleToggledTrackPointer() {
        return shuffleToggledTrackPointer;
    }

    public void setShuffleToggledTrackPointer(final TrackPointer shuffleToggledTrackPointer) {
        this.shuffleToggledTrackPointer = shuffleToggledTrackPointer;
    }

    public String getPlaybackEventCollector() {
        return playbackEventCollector;
    }

    public void setPlaybackEventCollector(final String playbackEventCollector) {
        this.playbackEventCollector = playbackEventCollector;
    }
}
