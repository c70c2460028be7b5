/*
 * Builds one artist from a JSON object of the service. The "id", "name" and "image" values are
 * copied into fields read by the getters, and a key that is missing or null leaves its field null.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An artist of the user's library.
 */
public class GooglePlayArtist implements java.io.Serializable {

    private String itemId;
    private String artistName;
    private String artUrl;

    public GooglePlayArtist() {
    }

    public GooglePlayArtist(JSONObject json) {
        itemId = json.isNull("id") ? null : json.optString("id", null);
        artistName = json.isNull("name") ? null : json.optString("name", null);
        artUrl = json.isNull("image") ? null : json.optString("image", null);
    }

    public String getItemId() {
        return itemId;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getArtUrl() {
        return artUrl;
    }
}
