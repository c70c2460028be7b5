/*
 * The stations of the radio screen, as the screen loads them: the stations and their genres.
 */
package com.solrovia.playfi.sdk.kkbox;

import com.solrovia.playfi.sdk.kkbox.models.StationDataSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable result of the radio screen; the genres list is copied in, but the StationDataSet is
 * kept by reference.
 */
public class StationResultSet implements Serializable {
    private static final long serialVersionUID = 1L;

    private final StationDataSet stationDataSet;
    private final ArrayList<String> genres;

    public StationResultSet(StationDataSet stationDataSet, List<String> genres) {
        this.stationDataSet = stationDataSet;
        // Copying means later changes to the caller's list do not show here; a null list becomes
        // an empty one, so getGenres never returns null.
        this.genres = genres == null ? new ArrayList<String>() : new ArrayList<>(genres);
    }

    public StationDataSet getStationDataSet() {
        return stationDataSet;
    }

    public ArrayList<String> getGenres() {
        return genres;
    }

    public int getCount() {
        // Zero when the data set or its stations array is null, else the array's length.
        return stationDataSet == null || stationDataSet.getStations() == null ? 0 : stationDataSet.getStations().length;
    }
}
