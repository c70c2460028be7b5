/*
 * A Deezer track; a track that can't be read in the user's country may have a readable alternative.
 */
package com.solrovia.playfi.sdk.deezer.models;

import java.io.Serializable;

/**
 * Every field starts at its default (id and duration 0, readable false, the rest null) until set;
 * with readable defaulting to false, a track whose flag was never set reads as not readable.
 */
public class Track implements Serializable {
    private static final long serialVersionUID = 1L;
    private long id;
    private String title;
    private int duration;
    private Album album;
    private Artist artist;
    /**
     * Another Track, so alternatives can nest; serializing a track writes its album, its artist
     * and the whole chain of alternatives with it.
     */
    private Track alternative;
    private boolean readable;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Stored as given, with no range check.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Album getAlbum() {
        return album;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }

    public Artist getArtist() {
        return artist;
    }

    public void setArtist(Artist artist) {
        this.artist = artist;
    }

    public Track getAlternative() {
        return alternative;
    }

    public void setAlternative(Track alternative) {
        this.alternative = alternative;
    }

    public boolean isReadable() {
        return readable;
    }

    public void setReadable(boolean readable) {
        this.readable = readable;
    }
}
