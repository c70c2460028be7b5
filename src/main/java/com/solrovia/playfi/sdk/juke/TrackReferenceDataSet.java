/*
 * The ids of the tracks of an album or playlist.
 */
package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

public class TrackReferenceDataSet extends DataSet implements Serializable {
    private static final long serialVersionUID = 1L;
    private String[] mTrackIds;

    public String[] getTrackIds() {
        return mTrackIds;
    }

    public void setTrackIds(String[] trackIds) {
        this.mTrackIds = trackIds;
    }
}
