/*
 * The tracks a station plays next.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import java.io.Serializable;

/**
 * Pairs one station with a page of its tracks; each part is null until set.
 */
public class StationTrackDataSet implements Serializable {
    private static final long serialVersionUID = 1L;
    private Station station;
    /**
     * Carries its own paging, so later pages of the station's tracks are followed through it.
     */
    private TrackDataSet trackDataSet;

    public Station getStation() {
        return station;
    }

    public void setStation(Station station) {
        this.station = station;
    }

    public TrackDataSet getTrackDataSet() {
        return trackDataSet;
    }

    public void setTrackDataSet(TrackDataSet trackDataSet) {
        this.trackDataSet = trackDataSet;
    }
}
