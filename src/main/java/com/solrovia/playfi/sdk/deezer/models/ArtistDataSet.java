/*
 * One page of artists; as an artist's page it also holds the artist, his albums and his top tracks.
 */
package com.solrovia.playfi.sdk.deezer.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Nothing here ties the list fields to the single-artist fields: each starts null or 0 and stays
 * so until its own setter runs, so readers must check the ones they use.
 */
public class ArtistDataSet implements Serializable {
    private static final long serialVersionUID = 1L;
    private ArrayList<Artist> artists;
    private int offset;
    private int limit;
    private int total;
    private String checksum;
    private Artist artist;
    /**
     * AlbumDataSet and TrackDataSet are Serializable, so serializing this object also writes the
     * nested pages and their elements.
     */
    private AlbumDataSet albumDataSet;
    private TrackDataSet trackDataSet;

    public ArrayList<Artist> getArtists() {
        return artists;
    }

    /**
     * Stores the caller's list itself; getArtists returns that same list, so edits through either
     * reference change this page.
     */
    public void setArtists(ArrayList<Artist> artists) {
        this.artists = artists;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public Artist getArtist() {
        return artist;
    }

    /**
     * The artist stored here is separate from the artists list; setting one does not add it to or
     * remove it from the other.
     */
    public void setArtist(Artist artist) {
        this.artist = artist;
    }

    public AlbumDataSet getAlbumDataSet() {
        return albumDataSet;
    }

    public void setAlbumDataSet(AlbumDataSet albumDataSet) {
        this.albumDataSet = albumDataSet;
    }

    public TrackDataSet getTrackDataSet() {
        return trackDataSet;
    }

    public void setTrackDataSet(TrackDataSet trackDataSet) {
        this.trackDataSet = trackDataSet;
    }
}
