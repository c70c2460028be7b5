/*
 * Reads a station genre's id, 0 when missing, and its name, null when missing or JSON null, from
 * one JSON object.
 */
package com.solrovia.playfi.sdk.radiodotcom.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A station genre.
 */
public class Genre implements java.io.Serializable {

    private int iD;
    private String name;

    public Genre() {
    }

    public Genre(JSONObject json) {
        iD = json.optInt("id");
        name = json.isNull("name") ? null : json.optString("name", null);
    }

    public int getID() {
        return iD;
    }

    public String getName() {
        return name;
    }
}
