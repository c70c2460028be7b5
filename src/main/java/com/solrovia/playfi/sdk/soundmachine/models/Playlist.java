/*
 * A SoundMachine playlist as id, name and type, read from a JSON object and then only read through
 * getters; the no-argument constructor leaves all three null.
 */
package com.solrovia.playfi.sdk.soundmachine.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A playlist, schedule or station.
 */
public class Playlist implements java.io.Serializable {

    private String id;
    private String name;
    private String type;

    public Playlist() {
    }

    public Playlist(JSONObject json) {
        // isNull comes first, so that a missing key and a JSON null both give null.
        id = json.isNull("id") ? null : json.optString("id", null);
        name = json.isNull("name") ? null : json.optString("name", null);
        type = json.isNull("type") ? null : json.optString("type", null);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
