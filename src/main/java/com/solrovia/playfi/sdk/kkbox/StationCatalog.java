/*
 * The KKBOX radio stations with the categories (genres and moods) they are sorted in.
 */
package com.solrovia.playfi.sdk.kkbox;

import com.solrovia.playfi.sdk.kkbox.models.StationDataSet;

import java.util.ArrayList;

public class StationCatalog {

    private StationDataSet stations;
    private ArrayList<String> categories;

    public StationDataSet getStations() {
        return stations;
    }

    public void setStations(StationDataSet stations) {
        this.stations = stations;
    }

    public ArrayList<String> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<String> categories) {
        this.categories = categories;
    }
}
