/*
 * The albums, artists, playlists and tracks that match a search.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import java.io.Serializable;

/**
 * Joins four separate pages, one per result type, and each has its own paging and summary, so the
 * types page on their own.
 */
public class SearchDataSet implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Any of the four pages may be null when it was never set, so check each one before reading
     * it.
     */
    private AlbumDataSet albumDataSet;
    private ArtistDataSet artistDataSet;
    private PlaylistDataSet playlistDataSet;
    /**
     * Its Track entries act as Song objects in the play queue.
     */
    private TrackDataSet trackDataSet;

    public AlbumDataSet getAlbumDataSet() {
        return albumDataSet;
    }

    public void setAlbumDataSet(AlbumDataSet albumDataSet) {
        this.albumDataSet = albumDataSet;
    }

    public ArtistDataSet getArtistDataSet() {
        return artistDataSet;
    }

    public void setArtistDataSet(ArtistDataSet artistDataSet) {
        this.artistDataSet = artistDataSet;
    }

    public PlaylistDataSet getPlaylistDataSet() {
        return playlistDataSet;
    }

    public void setPlaylistDataSet(PlaylistDataSet playlistDataSet) {
        this.playlistDataSet = playlistDataSet;
    }

    public TrackDataSet getTrackDataSet() {
        return trackDataSet;
    }

    public void setTrackDataSet(TrackDataSet trackDataSet) {
        this.trackDataSet = trackDataSet;
    }
}
