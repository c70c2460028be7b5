/*
 * A Deezer artist.
 */
package com.solrovia.playfi.sdk.deezer.models;

import java.io.Serializable;

/**
 * All fields hold defaults (id 0, name and thumbnail null, album count 0, radio flag false) until
 * set; the setters store values as given, without range checks.
 */
public class Artist implements Serializable {
    private static final long serialVersionUID = 1L;
    private long artistId;
    private String artistName;
    /**
     * Being an int with default 0, an unset count reads the same as an artist with no albums.
     */
    private int artistNoOfAlbums;
    private String thumbnailUrl;
    /**
     * Defaults to false, so an artist whose flag was never set reads as having no radio.
     */
    private boolean artistRadioAvailable;

    public long getArtistId() {
        return artistId;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public int getArtistNoOfAlbums() {
        return artistNoOfAlbums;
    }

    public void setArtistNoOfAlbums(int artistNoOfAlbums) {
        this.artistNoOfAlbums = artistNoOfAlbums;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public boolean isArtistRadioAvailable() {
        return artistRadioAvailable;
    }

    public void setArtistRadioAvailable(boolean artistRadioAvailable) {
        this.artistRadioAvailable = artistRadioAvailable;
    }
}
