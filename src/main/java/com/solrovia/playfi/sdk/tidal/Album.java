/*
 * A Tidal album; the cover is an image id for TidalImageUrls.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

public class Album implements Serializable {
    /**
     * Fixed, so serialized albums stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Boxed, so it stays null when no id is bound; numberOfTracks is a plain int and stays 0
     * instead.
     */
    private Long id;
    /**
     * TidalManager's alias table also fills this from a "title" key.
     */
    private String name;
    private Artist artist;
    private Artist[] artists;
    /**
     * The alias table also fills this from an "image" key.
     */
    private String cover;
    private int numberOfTracks;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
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

    public Artist[] getArtists() {
        return artists;
    }

    public void setArtists(Artist[] artists) {
        this.artists = artists;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getNumberOfTracks() {
        return numberOfTracks;
    }

    public void setNumberOfTracks(int numberOfTracks) {
        this.numberOfTracks = numberOfTracks;
    }

    /**
     * Reads only the single artist: null when it is absent, even if artists holds names.
     */
    public String getArtistName() {
        return artist == null ? null : artist.getName();
    }

    /** @return the names of all the album's artists, comma separated. */
    public String getArtistsName() {
        return Track.names(artists, artist);
    }
}
