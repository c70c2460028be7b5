/*
 * Holds a catalogue track's id, title, artist, album, image path and voting flag. getArtist and
 * getArtistName read the same field, so setArtist changes both.
 */
package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio model: a track of the catalogue.
 */
public class Track implements java.io.Serializable {
    /**
     * Package-private with no setter, so it stays 0 unless code in this package assigns it.
     */
    int trackId;
    String title;
    String artist;
    String album;
    String imagePath;
    /**
     * False until setVotingEnabled is called.
     */
    boolean votingEnabled;

    public int getTrackId() {
        return trackId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    /** The artist's name, as the search screens name it. */
    public String getArtistName() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isVotingEnabled() {
        return votingEnabled;
    }

    public void setVotingEnabled(boolean votingEnabled) {
        this.votingEnabled = votingEnabled;
    }
}
