/*
 * The sections of a Tidal multi-section screen (what's new, a genre, an artist, search results):
 * one result set per kind of item, any of which may be missing.
 */
package com.solrovia.playfi.tidal.ui.widgets;

import com.solrovia.playfi.sdk.tidal.AlbumResultSet;
import com.solrovia.playfi.sdk.tidal.ArtistResultSet;
import com.solrovia.playfi.sdk.tidal.PlaylistResultSet;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;

import java.io.Serializable;

public class SectionResults implements Serializable {

    /**
     * The fields are package-private. A section that was not loaded stays null, and getCount
     * treats it as empty.
     */
    ArtistResultSet artistResultSet;
    AlbumResultSet albumResultSet;
    /**
     * EPs and singles and the appears-on albums use the same AlbumResultSet type as albums. They
     * are kept in separate fields, so each forms its own section and adds to the count on its own.
     */
    AlbumResultSet epAndSinglesResultSet;
    AlbumResultSet appearsOnResultSet;
    TrackResultSet trackResultSet;
    PlaylistResultSet playlistResultSet;

    public TrackResultSet getTrackResultSet() {
        return trackResultSet;
    }

    /**
     * Returns the same field as getTrackResultSet, so the two getters are interchangeable.
     */
    public TrackResultSet getTrackResults() {
        return trackResultSet;
    }

    public void setTrackResultSet(TrackResultSet trackResultSet) {
        this.trackResultSet = trackResultSet;
    }

    /**
     * Writes the same field as setTrackResultSet. setAlbums and setPlaylists likewise mirror their
     * result-set setters.
     */
    public void setTracks(TrackResultSet trackResultSet) {
        this.trackResultSet = trackResultSet;
    }

    public void setAlbumResultSet(AlbumResultSet albumResultSet) {
        this.albumResultSet = albumResultSet;
    }

    public void setAlbums(AlbumResultSet albumResultSet) {
        this.albumResultSet = albumResultSet;
    }

    public void setEpsAndSingles(AlbumResultSet epAndSinglesResultSet) {
        this.epAndSinglesResultSet = epAndSinglesResultSet;
    }

    /**
     * This is the only setter that fills appearsOnResultSet. The class shows no getter for it or
     * for the EP field, so getCount is their only reader here.
     */
    public void setCompilations(AlbumResultSet appearsOnResultSet) {
        this.appearsOnResultSet = appearsOnResultSet;
    }

    public void setArtistResultSet(ArtistResultSet artistResultSet) {
        this.artistResultSet = artistResultSet;
    }

    public void setPlaylistResultSet(PlaylistResultSet playlistResultSet) {
        this.playlistResultSet = playlistResultSet;
    }

    public void setPlaylists(PlaylistResultSet playlistResultSet) {
        this.playlistResultSet = playlistResultSet;
    }

    /**
     * The number of items in all the sections.
     */
    public int getCount() {
        // Both each result set and its array are checked for null, so a missing section adds zero.
        // The total is the sum of the held array lengths. For example, 3 artists, a null album set
        // and 10 tracks give 13.
        int count = 0;
        if (artistResultSet != null && artistResultSet.getArtists() != null) count += artistResultSet.getArtists().length;
        if (albumResultSet != null && albumResultSet.getAlbums() != null) count += albumResultSet.getAlbums().length;
        if (epAndSinglesResultSet != null && epAndSinglesResultSet.getAlbums() != null) count += epAndSinglesResultSet.getAlbums().length;
        if (appearsOnResultSet != null && appearsOnResultSet.getAlbums() != null) count += appearsOnResultSet.getAlbums().length;
        if (trackResultSet != null && trackResultSet.getTracks() != null) count += trackResultSet.getTracks().length;
        if (playlistResultSet != null && playlistResultSet.getPlaylists() != null) count += playlistResultSet.getPlaylists().length;
        return count;
    }
}
