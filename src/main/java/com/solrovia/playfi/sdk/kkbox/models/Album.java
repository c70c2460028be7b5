/*
 * A KKBOX album.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import java.io.Serializable;

/**
 * Plain holder filled through setters; every field stays null until set, and nothing here checks
 * or copies a value.
 */
public class Album implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    /**
     * Track.getArtistName reads the shown artist name through this field, and returns null when it
     * is unset.
     */
    private Artist artist;
    /**
     * Kept by reference with no copy; Track.getAlbumArtURI asks ImageUtility for LARGE, which
     * takes the last entry, so for three images it returns images[2], and for a null or empty
     * array it returns null.
     */
    private String[] images;
    /**
     * Stored as given as plain strings, unlike User, which holds its territory as an enum.
     */
    private String[] availableTerritories;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Artist getArtist() {
        return artist;
    }

    public void setArtist(Artist artist) {
        this.artist = artist;
    }

    public String[] getImages() {
        return images;
    }

    public void setImages(String[] images) {
        this.images = images;
    }

    public String[] getAvailableTerritories() {
        return availableTerritories;
    }

    public void setAvailableTerritories(String[] availableTerritories) {
        this.availableTerritories = availableTerritories;
    }
}
