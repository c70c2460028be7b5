/*
 * The tracks found by a search.
 */
package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

/**
 * Serializable holder of one page of track search results, with no checks on either field.
 */
public class TrackSearchResultDataSet implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Set only through setMoreMatches and never derived from mTracks, so whoever fills the set
     * keeps the two consistent.
     */
    private boolean mMoreMatches;
    private Track[] mTracks;

    public boolean isMoreMatches() {
        return mMoreMatches;
    }

    public void setMoreMatches(boolean moreMatches) {
        this.mMoreMatches = moreMatches;
    }

    /**
     * Returns the stored array itself, so a caller's changes to it show up in this object.
     */
    public Track[] getTracks() {
        return mTracks;
    }

    public void setTracks(Track[] tracks) {
        this.mTracks = tracks;
    }
}
