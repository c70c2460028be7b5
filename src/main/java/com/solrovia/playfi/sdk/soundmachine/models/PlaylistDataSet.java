/*
 * Reads the "items" array of a JSON answer into SoundMachine playlists, one per element and in the
 * same order.
 */
package com.solrovia.playfi.sdk.soundmachine.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Playlists.
 */
public class PlaylistDataSet implements java.io.Serializable {

    private Playlist[] playlists;

    public PlaylistDataSet() {
    }

    public PlaylistDataSet(JSONObject json) {
        JSONArray playlistsJson = json.optJSONArray("items");
        // Without an "items" array, playlists stays null rather than empty, so callers of
        // getPlaylists must check for null.
        if (playlistsJson != null) {
            playlists = new Playlist[playlistsJson.length()];
            for (int i = 0; i < playlists.length; i++) {
                playlists[i] = new Playlist(playlistsJson.optJSONObject(i));
            }
        }
    }

    public Playlist[] getPlaylists() {
        return playlists;
    }
}
