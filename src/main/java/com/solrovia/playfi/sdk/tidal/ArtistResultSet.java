/*
 * One page of artists.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

public class ArtistResultSet implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * TidalManager.page binds the page's "items" here, or an empty JSON array when the key is
     * missing.
     */
    private Artist[] artists;
    /**
     * offset and limit are taken by name from the page, since bind matches keys to fields.
     */
    private int offset;
    private int limit;
    /**
     * From "total" when the service sends it, else from the count of items, else 0.
     */
    private int totalNumberOfItems;

    public Artist[] getArtists() {
        return artists;
    }

    public void setArtists(Artist[] artists) {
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

    public int getTotalNumberOfItems() {
        return totalNumberOfItems;
    }

    public void setTotalNumberOfItems(int totalNumberOfItems) {
        this.totalNumberOfItems = totalNumberOfItems;
    }
}
