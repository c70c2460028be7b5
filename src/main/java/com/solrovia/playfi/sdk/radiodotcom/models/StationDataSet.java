/*
 * Turns the "items" array of a JSON page into Station objects in answer order; without that array
 * getStations returns null, not an empty array, and the setter can replace it.
 */
package com.solrovia.playfi.sdk.radiodotcom.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of stations.
 */
public class StationDataSet implements java.io.Serializable {

    private Station[] stations;

    public StationDataSet() {
    }

    public StationDataSet(JSONObject json) {
        JSONArray stationsJson = json.optJSONArray("items");
        if (stationsJson != null) {
            stations = new Station[stationsJson.length()];
            for (int i = 0; i < stations.length; i++) {
                stations[i] = new Station(stationsJson.optJSONObject(i));
            }
        }
    }

    public Station[] getStations() {
        return stations;
    }

    public void setStations(Station[] stations) {
        this.stations = stations;
    }
}
