/*
 * One page of tracks, with the version tag of the list.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

public class TrackResultSet implements Serializable {
    private static final long serialVersionUID = 1L;
    private Track[] tracks;
    /**
     * offset, limit and totalNumberOfItems read 0 until set, and nothing here ties them to the
     * length of tracks.
     */
    private int offset;
    private int limit;
    private int totalNumberOfItems;
    private String eTag;

    /**
     * Returns the stored array itself, or null if it was never set.
     */
    public Track[] getTracks() {
        return tracks;
    }

    public void setTracks(Track[] tracks) {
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

    public int getTotalNumberOfItems() {
        return totalNumberOfItems;
    }

    public void setTotalNumberOfItems(int totalNumberOfItems) {
        this.totalNumberOfItems = totalNumberOfItems;
    }

    public String getETag() {
        return eTag;
    }

    /**
     * setETag and setEtag both store the same field; the two spellings behave alike.
     */
    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    public void setEtag(String eTag) {
        this.eTag = eTag;
    }
}
