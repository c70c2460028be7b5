/*
 * Builds a page of songs from a JSON answer: each entry of the "items" array becomes a Track2 in
 * answer order, the page's size is kept as its limit, and the service's "total" is kept when
 * present. The setters let a caller fill or change the page afterwards.
 */
package com.solrovia.playfi.sdk.qqmusic;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of songs.
 */
public class TrackResultSet2 implements java.io.Serializable {

    private Track2[] tracks;
    private Integer total;
    private Integer limit;

    public TrackResultSet2() {
    }

    public TrackResultSet2(JSONObject json) {
        // Without an "items" array, both tracks and limit stay null, not empty or 0.
        JSONArray tracksJson = json.optJSONArray("items");
        if (tracksJson != null) {
            tracks = new Track2[tracksJson.length()];
            for (int i = 0; i < tracks.length; i++) {
                tracks[i] = new Track2(tracksJson.optJSONObject(i));
            }
            // the service answers the number of songs it gave as the limit
            limit = tracks.length;
        }
        // Total is null only when the key is absent; a JSON null or a non-numeric value reads as 0
        // through optInt.
        total = json.has("total") ? json.optInt("total") : null;
    }

    public Track2[] getTracks() {
        return tracks;
    }

    public void setTracks(Track2[] tracks) {
        this.tracks = tracks;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }
}
