/*
 * Which albums of an artist a list shows.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

public class ArtistFilterUrl implements Serializable {
    /**
     * Fixed, so serialized copies stay readable after compatible class changes.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Boxed, so it stays null until an artist is set.
     */
    private Long artistId;
    /**
     * The kind of album to list; null until set.
     */
    private AlbumFilter filter;

    public Long getArtistId() {
        return artistId;
    }

    public void setArtistId(Long artistId) {
        this.artistId = artistId;
    }

    public AlbumFilter getFilter() {
        return filter;
    }

    public void setFilter(AlbumFilter filter) {
        this.filter = filter;
    }
}
