/*
 * Builds one playlist from a JSON object of the service by copying "id" and "name"; a key that is
 * missing or null leaves its field null. The manager uses the id to build request paths.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A playlist of the user's library.
 */
public class GooglePlayPlaylist implements java.io.Serializable {

    private String itemId;
    private String playlistName;

    public GooglePlayPlaylist() {
    }

    public GooglePlayPlaylist(JSONObject json) {
        itemId = json.isNull("id") ? null : json.optString("id", null);
        playlistName = json.isNull("name") ? null : json.optString("name", null);
    }

    public String getItemId() {
        return itemId;
    }

    public String getPlaylistName() {
        return playlistName;
    }
}
