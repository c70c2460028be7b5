/*
 * Reads a market's numeric id and display name from one JSON object; a missing id reads as 0, and
 * a missing or JSON null name as null.
 */
package com.solrovia.playfi.sdk.radiodotcom.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A market (an area with its local stations).
 */
public class Market implements java.io.Serializable {

    private int iD;
    private String displayName;

    public Market() {
    }

    public Market(JSONObject json) {
        iD = json.optInt("id");
        displayName = json.isNull("displayName") ? null : json.optString("displayName", null);
    }

    public int getID() {
        return iD;
    }

    public String getDisplayName() {
        return displayName;
    }
}
