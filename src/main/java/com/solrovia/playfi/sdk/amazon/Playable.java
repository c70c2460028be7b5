/*
 * Something that can be played: a track, a list of tracks or a station. Its pointers name the first track in natural or shuffled order, relative to its browse path.
 */
package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/**
 * Writing a Playable whose trackDefinition or pointers are set works only if TrackDefinition and
 * TrackPointer are serializable too; otherwise it throws NotSerializableException.
 */
public class Playable implements Serializable {

    private static final long serialVersionUID = 1L;

    private String browsePath;
    /**
     * The natural and shuffle pointers are set separately, and either may stay null.
     */
    private TrackPointer naturalTrackPointer;
    private TrackPointer shuffleTrackPointer;
    private TrackDefinition trackDefinition;
    /**
     * Defaults to false, and its getter is named getStation rather than isStation.
     */
    private boolean station;
    /**
     * A string the service gives for this playable, stored as received.
     */
    private String self;

    public String getBrowsePath() {
        return browsePath;
    }

    public void setBrowsePath(final String browsePath) {
        this.browsePath = browsePath;
    }

    public TrackPointer getNaturalTrackPointer() {
        return naturalTrackPointer;
    }

    public void setNaturalTrackPointer(final TrackPointer naturalTrackPointer) {
        this.naturalTrackPointer = naturalTrackPointer;
    }

    public TrackPointer getShuffleTrackPointer() {
        return shuffleTrackPointer;
    }

    public void setShuffleTrackPointer(final TrackPointer shuffleTrackPointer) {
        this.shuffleTrackPointer = shuffleTrackPointer;
    }

    public TrackDefinition getTrackDefinition() {
        return trackDefinition;
    }

    public void setTrackDefinition(final TrackDefinition trackDefinition) {
        this.trackDefinition = trackDefinition;
    }

    public boolean getStation() {
        return station;
    }

    public void setStation(final boolean station) {
        this.station = station;
    }

    public String getSelf() {
        return self;
    }

    public void setSelf(final String self) {
        this.self = self;
    }
}
