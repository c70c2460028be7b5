/*
 * One page of albums.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

public class AlbumResultSet implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * TidalManager.page binds the page's "items" here, or an empty JSON array when that key is
     * missing.
     */
    private Album[] albums;
    /**
     * offset and limit are taken from the page keys of the same name, since bind matches keys to
     * fields.
     */
    private int offset;
    private int limit;
    /**
     * From "total" when the service sends it; otherwise page counts the items, and gives 0 when
     * there are none.
     */
    private int totalNumberOfItems;

    public Album[] getAlbums() {
        return albums;
    }

    public void setAlbums(Album[] albums) {
        this.albums = albums;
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
