/*
 * One page of artists.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import java.io.Serializable;

/**
 * Has the same three parts as the other page types; SearchDataSet holds one for its artist
 * matches.
 */
public class ArtistDataSet implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Holds only this page's artists, stored and returned by reference.
     */
    private Artist[] artists;
    private Paging paging;
    /**
     * Counts results over all pages; for example, offset 20 and limit 10 against a total of 25
     * means no items follow this page.
     */
    private Summary summary;

    public Artist[] getArtists() {
        return artists;
    }

    public void setArtists(Artist[] artists) {
        this.artists = artists;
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
