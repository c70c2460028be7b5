/*
 * What a search finds: albums, artists, playlists and tracks.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

public class SearchAutoCompleteResultSet implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * TidalManager.searchAutoComplete fills all four sets from separate requests with the same
     * offset and limit, so each set pages on its own and has its own total.
     */
    private AlbumResultSet albumResultSet;
    private ArtistResultSet artistResultSet;
    private PlaylistResultSet playlistResultSet;
    /**
     * Filled first of the four, before albums, artists and playlists; the first search that fails
     * throws, so no half-filled set is returned.
     */
    private TrackResultSet trackResultSet;

    public AlbumResultSet getAlbumResultSet() {
        return albumResultSet;
    }

    public void setAlbumResultSet(AlbumResultSet albumResultSet) {
        this.albumResultSet = albumResultSet;
    }

    public ArtistResultSet getArtistResultSet() {
        return artistResultSet;
    }

    public void setArtistResultSet(ArtistResultSet artistResultSet) {
        this.artistResultSet = artistResultSet;
    }

    public PlaylistResultSet getPlaylistResultSet() {
        return playlistResultSet;
    }

    public void setPlaylistResultSet(PlaylistResultSet playlistResultSet) {
        this.playlistResultSet = playlistResultSet;
    }

    public TrackResultSet getTrackResultSet() {
        return trackResultSet;
    }

    public void setTrackResultSet(TrackResultSet trackResultSet) {
        this.trackResultSet = trackResultSet;
    }
}
