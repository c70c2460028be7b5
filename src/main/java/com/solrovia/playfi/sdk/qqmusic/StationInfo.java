/*
 * Holds one station read from a JSON entry, keeping its id, name and song count as strings in the
 * form optString gives them.
 */
package com.solrovia.playfi.sdk.qqmusic;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A radio station of the user's music.
 */
public class StationInfo implements java.io.Serializable {

    private String stationId;
    private String name;
    private String songCount;

    public StationInfo() {
    }

    public StationInfo(JSONObject json) {
        stationId = json.isNull("id") ? null : json.optString("id", null);
        name = json.isNull("name") ? null : json.optString("name", null);
        // The count is kept as text, so the number 12 becomes "12". A missing or JSON null count
        // stays null.
        songCount = json.isNull("count") ? null : json.optString("count", null);
    }

    public String getStationId() {
        return stationId;
    }

    public String getName() {
        return name;
    }

    public String getSongCount() {
        return songCount;
    }
}
