/*
 * Parses a mix's id and name from JSON; either is null when its key is missing or holds JSON null.
 * Instances have no setters.
 */
package com.solrovia.playfi.sdk.soundmachine.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A mix (a station made of songs).
 */
public class Mix implements java.io.Serializable {

    private String id;
    private String name;

    public Mix() {
    }

    public Mix(JSONObject json) {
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
