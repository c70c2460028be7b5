/*
 * One page of stations.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import java.io.Serializable;

/**
 * A page of stations built like the other page types.
 */
public class StationDataSet implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Holds only this page's stations, kept by reference.
     */
    private Station[] stations;
    private Paging paging;
    /**
     * Counts the stations over all pages.
     */
    private Summary summary;

    public Station[] getStations() {
        return stations;
    }

    public void setStations(Station[] stations) {
        this.stations = stations;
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
