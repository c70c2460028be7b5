/*
 * A chunk of the tracks of a container, with pointers to the first, last, next and previous tracks outside the chunk.
 */
package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/**
 * A plain serializable holder. Each of the four pointers is set separately and stays null until it
 * is set, and the getters return the stored objects, not copies.
 */
public class TrackContainerChunkDescription implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    /**
     * The tracks inside the chunk. The pointers below lead outside the chunk and are not taken
     * from this list.
     */
    private TrackInstances trackInstances;
    private TrackPointer firstTrackPointer;
    private TrackPointer lastTrackPointer;
    /**
     * Stays null until the service gives a next pointer; nothing here derives it from the last
     * track.
     */
    private TrackPointer nextTrackPointer;
    private TrackPointer prevTrackPointer;

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public TrackInstances getTrackInstances() {
        return trackInstances;
    }

    public void setTrackInstances(final TrackInstances trackInstances) {
        this.trackInstances = trackInstances;
    }

    public TrackPointer getFirstTrackPointer() {
        return firstTrackPointer;
    }

    public void setFirstTrackPointer(final TrackPointer firstTrackPointer) {
        this.firstTrackPointer = firstTrackPointer;
    }

    public TrackPointer getLastTrackPointer() {
        return lastTrackPointer;
    }

    public void setLastTrackPointer(final TrackPointer lastTrackPointer) {
        this.lastTrackPointer = lastTrackPointer;
    }

    public TrackPointer getNextTrackPointer() {
        return nextTrackPointer;
    }

    public void setNextTrackPointer(final TrackPointer nextTrackPointer) {
        this.nextTrackPointer = nextTrackPointer;
    }

    public TrackPointer getPrevTrackPointer() {
        return prevTrackPointer;
    }

    public void setPrevTrackPointer(final TrackPointer prevTrackPointer) {
        this.prevTrackPointer = prevTrackPointer;
    }
}
