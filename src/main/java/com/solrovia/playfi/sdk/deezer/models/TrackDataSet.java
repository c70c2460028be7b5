/*
 * One page of tracks.
 */
package com.solrovia.playfi.sdk.deezer.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The counters start at 0 and the list at null until their setters run.
 */
public class TrackDataSet implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * ArrayList and Track are both Serializable, so the page serializes with every track in it.
     */
    private ArrayList<Track> tracks;
    private int offset;
    private int limit;
    private int total;
    private String checksum;

    public ArrayList<Track> getTracks() {
        return tracks;
    }

    /**
     * Keeps the caller's list itself, not a copy, and getTracks returns that same list, so changes
     * made through either reference show in the page.
     */
    public void setTracks(ArrayList<Track> tracks) {
        this.tracks = tracks;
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
}
