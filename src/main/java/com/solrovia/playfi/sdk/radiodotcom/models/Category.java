/*
 * Reads a podcast category's id and name from one JSON object.
 */
package com.solrovia.playfi.sdk.radiodotcom.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A podcast category.
 */
public class Category implements java.io.Serializable {

    private int iD;
    private String name;

    public Category() {
    }

    public Category(JSONObject json) {
        // A missing or non-numeric id reads as 0.
        iD = json.optInt("id");
        // isNull is true for an absent key and for JSON null, so either gives a null name, not the
        // text "null".
        name = json.isNull("name") ? null : json.optString("name", null);
    }

    public int getID() {
        return iD;
    }

    public String getName() {
        return name;
    }
}
