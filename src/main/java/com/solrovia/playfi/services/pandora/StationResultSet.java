/*
 * Turns the JSON items array into PandoraStation objects in order; it is used for favorites,
 * search results and genre stations.
 */
package com.solrovia.playfi.services.pandora;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A list of stations.
 */
public class StationResultSet implements java.io.Serializable {

    private PandoraStation[] stations;

    public StationResultSet() {
    }

    public StationResultSet(JSONObject json) {
        JSONArray stationsJson = json.optJSONArray("items");
        // Without an items array, stations stays null, so callers such as getStations check for
        // null before sorting.
        if (stationsJson != null) {
            stations = new PandoraStation[stationsJson.length()];
            for (int i = 0; i < stations.length; i++) {
                stations[i] = new PandoraStation(stationsJson.optJSONObject(i));
            }
        }
    }

    public PandoraStation[] getStations() {
        return stations;
    }
}
