/*
 * Reads one page of stations from JSON: every object in "items" becomes a RhapsodyStation, and
 * "offset" is kept beside them.
 */
package com.solrovia.playfi.sdk.rhapsody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of stations.
 */
public class RhapsodyStationResultSet implements java.io.Serializable {

    private RhapsodyStation[] stations;
    private int offset;

    public RhapsodyStationResultSet() {
    }

    public RhapsodyStationResultSet(JSONObject json) {
        // When "items" is missing or not an array, stations stays null; an empty array gives a
        // zero-length one.
        JSONArray stationsJson = json.optJSONArray("items");
        if (stationsJson != null) {
            stations = new RhapsodyStation[stationsJson.length()];
            for (int i = 0; i < stations.length; i++) {
                stations[i] = new RhapsodyStation(stationsJson.optJSONObject(i));
            }
        }
        // A missing offset reads as 0.
        offset = json.optInt("offset");
    }

    public RhapsodyStation[] getStations() {
        return stations;
    }

    public void setStations(RhapsodyStation[] stations) {
        this.stations = stations;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
