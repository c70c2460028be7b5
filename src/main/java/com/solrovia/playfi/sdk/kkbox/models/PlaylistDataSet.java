/*
 * One page of playlists.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import java.io.Serializable;

/**
 * A page of playlists; SearchDataSet uses one for its playlist matches.
 */
public class PlaylistDataSet implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Holds this page's playlists only, shared by reference with callers.
     */
    private Playlist[] playlists;
    private Paging paging;
    /**
     * Holds the count over all pages, which can be larger than the playlists array.
     */
    private Summary summary;

    public Playlist[] getPlaylists() {
        return playlists;
    }

    public void setPlaylists(Playlist[] playlists) {
        this.playlists = playlists;
    }

    public Paging getPaging() {
        return paging;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }

    public Summary getSummary() {
        return summary;
    }

    public void setSummary(Summary summary) {
        this.summary = summary;
    }
}
