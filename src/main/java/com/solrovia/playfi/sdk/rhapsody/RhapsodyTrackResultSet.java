/*
 * Reads one page of tracks from JSON: each object in "items" becomes a RhapsodyTrack, and "offset"
 * is kept beside them.
 */
package com.solrovia.playfi.sdk.rhapsody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of tracks.
 */
public class RhapsodyTrackResultSet implements java.io.Serializable {

    private RhapsodyTrack[] tracks;
    private int offset;

    public RhapsodyTrackResultSet() {
    }

    public RhapsodyTrackResultSet(JSONObject json) {
        // A missing or non-array "items" leaves tracks null rather than empty.
        JSONArray tracksJson = json.optJSONArray("items");
        if (tracksJson != null) {
            tracks = new RhapsodyTrack[tracksJson.length()];
            for (int i = 0; i < tracks.length; i++) {
                tracks[i] = new RhapsodyTrack(tracksJson.optJSONObject(i));
            }
        }
        // 0 when "offset" is absent.
        offset = json.optInt("offset");
    }

    public RhapsodyTrack[] getTracks() {
        return tracks;
    }

    public void setTracks(RhapsodyTrack[] tracks) {
        this.tracks = tracks;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
