/*
 * One page of albums.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import java.io.Serializable;

/**
 * Holds a page in three parts: the page's items, where it sits, and a count over all pages;
 * SearchDataSet keeps one of these for its album matches.
 */
public class AlbumDataSet implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Holds only this page's albums; the array is shared with the caller, not copied.
     */
    private Album[] albums;
    private Paging paging;
    /**
     * The total spans every page, so it can exceed the length of albums.
     */
    private Summary summary;

    public Album[] getAlbums() {
        return albums;
    }

    public void setAlbums(Album[] albums) {
        this.albums = albums;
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
