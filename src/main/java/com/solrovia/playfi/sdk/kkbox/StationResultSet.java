/*
 * The stations of the radio screen, as the screen loads them: the stations and their genres.
 */
package com.solrovia.playfi.sdk.kkbox;

import com.solrovia.playfi.sdk.kkbox.models.StationDataSet;

import java.util.List;

public class StationResultSet {

    private final StationDataSet stationDataSet;
    private final List<String> genres;

    public StationResultSet(StationDataSet stationDataSet, List<String> genres) {
        this.stationDataSet = stationDataSet;
        this.genres = genres;
    }

    public StationDataSet getStationDataSet() {
        return stationDataSet;
    }

    public List<String> getGenres() {
        return genres;
    }

    public int getCount() {
        return stationDataSet == null || stationDataSet.getStations() == null ? 0 : stationDataSet.getStations().length;
    }
}
