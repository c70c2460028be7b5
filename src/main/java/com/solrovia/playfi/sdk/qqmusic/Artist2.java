/*
 * Holds one artist read from a JSON object of the service's artist list, keeping its id, name and
 * image as strings. getId and getArtistId return the same id.
 */
package com.solrovia.playfi.sdk.qqmusic;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An artist.
 */
public class Artist2 implements java.io.Serializable {

    private String id;
    private String name;
    private String imageUrl;

    public Artist2() {
    }

    public Artist2(JSONObject json) {
        // A missing key and a JSON null both become null, and a numeric id is stored as its text.
        id = json.isNull("id") ? null : json.optString("id", null);
        name = json.isNull("name") ? null : json.optString("name", null);
        imageUrl = json.isNull("image") ? null : json.optString("image", null);
    }

    public String getId() {
        return id;
    }

    public String getArtistId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
