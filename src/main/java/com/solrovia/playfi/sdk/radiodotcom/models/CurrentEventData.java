/*
 * Reads what a station airs now from one JSON object: title, artist, album and image address,
 * where artist and album may come either as an object with a "name" or as a plain string.
 */
package com.solrovia.playfi.sdk.radiodotcom.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What a station is airing now.
 */
public class CurrentEventData implements java.io.Serializable {

    private String title;
    private String artist;
    private String album;
    private String imageURL;

    public CurrentEventData() {
    }

    public CurrentEventData(JSONObject json) {
        title = json.isNull("title") ? null : json.optString("title", null);
        // An object wins: {"artist":{"name":"X"}} and {"artist":"X"} both give "X", while an
        // object without "name", a JSON null or an absent key gives null.
        artist = json.optJSONObject("artist") != null ? json.optJSONObject("artist").optString("name", null)
                : json.isNull("artist") ? null : json.optString("artist", null);
        album = json.optJSONObject("album") != null ? json.optJSONObject("album").optString("name", null)
                : json.isNull("album") ? null : json.optString("album", null);
        imageURL = json.isNull("imageUrl") ? null : json.optString("imageUrl", null);
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getImageURL() {
        return imageURL;
    }
}
