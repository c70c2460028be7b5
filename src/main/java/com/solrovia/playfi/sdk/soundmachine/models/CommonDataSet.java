/*
 * A plain holder for one loaded browse page, with one slot each for genres, playlists and mixes.
 * Nothing here parses JSON: all three slots start null and are filled by setters. Nothing stops
 * more than one slot from being set.
 */
package com.solrovia.playfi.sdk.soundmachine.models;

/**
 * One loaded browse page: genres, playlists or mixes.
 */
public class CommonDataSet implements java.io.Serializable {

    private GenreDataSet genreDataSet;
    private PlaylistDataSet playlistDataSet;
    private MixDataSet mixDataSet;

    public GenreDataSet getGenreDataSet() {
        return genreDataSet;
    }

    public void setGenreDataSet(GenreDataSet genreDataSet) {
        this.genreDataSet = genreDataSet;
    }

    public PlaylistDataSet getPlaylistDataSet() {
        return playlistDataSet;
    }

    public void setPlaylistDataSet(PlaylistDataSet playlistDataSet) {
        this.playlistDataSet = playlistDataSet;
    }

    public MixDataSet getMixDataSet() {
        return mixDataSet;
    }

    public void setMixDataSet(MixDataSet mixDataSet) {
        this.mixDataSet = mixDataSet;
    }
}
