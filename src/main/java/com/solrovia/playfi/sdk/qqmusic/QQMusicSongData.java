/*
 * Reads the user's station list from the JSON answer of QQMusicManager.getMyMusicStations, making
 * one StationInfo for each entry of the items array in order.
 */
package com.solrovia.playfi.sdk.qqmusic;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's stations.
 */
public class QQMusicSongData implements java.io.Serializable {

    private StationInfo[] stations;

    public QQMusicSongData() {
    }

    public QQMusicSongData(JSONObject json) {
        JSONArray stationsJson = json.optJSONArray("items");
        // No items array leaves stations null rather than empty, so callers check for null. An
        // empty array gives a zero-length result.
        if (stationsJson != null) {
            stations = new StationInfo[stationsJson.length()];
            for (int i = 0; i < stations.length; i++) {
                stations[i] = new StationInfo(stationsJson.optJSONObject(i));
            }
        }
    }

    public StationInfo[] getStations() {
        return stations;
    }

    public void setStations(StationInfo[] stations) {
        this.stations = stations;
    }
}
