/*
 * One page of playlists.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

public class PlaylistResultSet implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * TidalManager.page fills this from the page's "items", with an empty JSON array bound when
     * the key is missing; it holds the user's, a genre's or a search's playlists.
     */
    private Playlist[] playlists;
    /**
     * Taken from the page key of the same name.
     */
    private int offset;
    private int limit;
    /**
     * The page's "total", else the number of items; it can exceed playlists.length when more pages
     * follow.
     */
    private int totalNumberOfItems;

    public Playlist[] getPlaylists() {
        return playlists;
    }

    public void setPlaylists(Playlist[] playlists) {
        this.playlists = playlists;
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

    public int getTotalNumberOfItems() {
        return totalNumberOfItems;
    }

    public void setTotalNumberOfItems(int totalNumberOfItems) {
        this.totalNumberOfItems = totalNumberOfItems;
    }
}
