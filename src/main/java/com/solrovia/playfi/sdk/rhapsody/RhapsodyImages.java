/*
 * Keeps the small, medium and large image URLs of an item, each read independently from a JSON
 * object, so any size may be absent.
 */
package com.solrovia.playfi.sdk.rhapsody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Image URLs of an item in three sizes.
 */
public class RhapsodyImages implements java.io.Serializable {

    private String small;
    private String medium;
    private String large;

    public RhapsodyImages() {
    }

    public RhapsodyImages(JSONObject json) {
        // Both a missing key and JSON null leave that size null instead of text.
        small = json.isNull("small") ? null : json.optString("small", null);
        medium = json.isNull("medium") ? null : json.optString("medium", null);
        large = json.isNull("large") ? null : json.optString("large", null);
    }

    public String getSmall() {
        return small;
    }

    public String getMedium() {
        return medium;
    }

    public String getLarge() {
        return large;
    }
}
