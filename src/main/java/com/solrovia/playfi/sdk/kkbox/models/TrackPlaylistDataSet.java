/*
 * A playlist with its tracks.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import java.io.Serializable;

/**
 * Pairs a playlist with a page of its tracks; each part stays null until set.
 */
public class TrackPlaylistDataSet implements Serializable {
    private static final long serialVersionUID = 1L;
    private Playlist playlist;
    /**
     * Holds the tracks with their own paging, kept apart from the playlist's fields.
     */
    private TrackDataSet trackDataSet;

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public TrackDataSet getTrackDataSet() {
        return trackDataSet;
    }

    public void setTrackDataSet(TrackDataSet trackDataSet) {
        this.trackDataSet = trackDataSet;
    }
}
