/*
 * Reads one page of playlists from a JSON response: each entry of its "items" array becomes a
 * RhapsodyItem, and "offset" is kept beside them.
 */
package com.solrovia.playfi.sdk.rhapsody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of playlists.
 */
public class RhapsodyPlaylistResultSet implements java.io.Serializable {

    private RhapsodyItem[] playlists;
    private int offset;

    public RhapsodyPlaylistResultSet() {
    }

    public RhapsodyPlaylistResultSet(JSONObject json) {
        // optJSONArray gives null when "items" is missing or not an array, and then playlists
        // stays null; an empty array gives a zero-length one instead.
        JSONArray playlistsJson = json.optJSONArray("items");
        if (playlistsJson != null) {
            playlists = new RhapsodyItem[playlistsJson.length()];
            for (int i = 0; i < playlists.length; i++) {
                playlists[i] = new RhapsodyItem(playlistsJson.optJSONObject(i));
            }
        }
        // A missing or non-numeric offset reads as 0.
        offset = json.optInt("offset");
    }

    public RhapsodyItem[] getPlaylists() {
        return playlists;
    }

    public void setPlaylists(RhapsodyItem[] playlists) {
        this.playlists = playlists;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
