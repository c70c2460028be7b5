/*
 * Holds one page of live stations from an answer, along with its errors and a total count that
 * stands apart from the page's own length.
 */
package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio model: a page of live stations.
 */
public class LiveStationDataSet implements java.io.Serializable {
    Error[] errors;
    LiveStation[] livestations;
    int total;

    public Error[] getErrors() {
        return errors;
    }

    public LiveStation[] getLivestations() {
        return livestations;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Replaces only the array and leaves total untouched, so getTotal can differ from the new
     * array's length.
     */
    public void setLiveStation(LiveStation[] livestations) {
        this.livestations = livestations;
    }
}
