/*
 * One page of tracks.
 */
package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

/**
 * Holds one page's tracks, null until setTracks runs.
 */
public class TrackDataSet extends DataSet implements Serializable {
    private static final long serialVersionUID = 1L;
    private Track[] mTracks;

    public Track[] getTracks() {
        return mTracks;
    }

    /**
     * Stores the array as given, so later changes to it show through getTracks.
     */
    public void setTracks(Track[] tracks) {
        this.mTracks = tracks;
    }
}
