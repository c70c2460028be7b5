/*
 * Holds an artist's id and name, read once from a JSON object.
 */
package com.solrovia.playfi.sdk.rhapsody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An artist.
 */
public class RhapsodyArtist implements java.io.Serializable {

    private String id;
    private String name;

    public RhapsodyArtist() {
    }

    public RhapsodyArtist(JSONObject json) {
        // A missing key or JSON null leaves the field null; any other value becomes text, so 42
        // reads "42".
        id = json.isNull("id") ? null : json.optString("id", null);
        name = json.isNull("name") ? null : json.optString("name", null);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
