package com.solrovia.playfi.sdk.qqmusic;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of songs.
 */
public class TrackResultSet2 implements java.io.Serializable {

    private Track2[] tracks;

    public TrackResultSet2() {
    }

    public TrackResultSet2(JSONObject json) {
        JSONArray tracksJson = json.optJSONArray("items");
        if (tracksJson != null) {
            tracks = new Track2[tracksJson.length()];
            for (int i = 0; i < tracks.length; i++) {
                tracks[i] = new Track2(tracksJson.optJSONObject(i));
            }
        }
    }

    public Track2[] getTracks() {
        return tracks;
    }
}
