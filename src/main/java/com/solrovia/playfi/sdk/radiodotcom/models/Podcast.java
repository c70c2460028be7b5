/*
 * Reads a podcast's id, title, description and image address from one JSON object.
 */
package com.solrovia.playfi.sdk.radiodotcom.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A podcast of the catalogue.
 */
public class Podcast implements java.io.Serializable {

    private int iD;
    private String title;
    private String description;
    private String image;

    public Podcast() {
    }

    public Podcast(JSONObject json) {
        // A missing or non-numeric id reads as 0.
        iD = json.optInt("id");
        // The isNull checks turn an absent key or a JSON null into null rather than the text
        // "null".
        title = json.isNull("title") ? null : json.optString("title", null);
        description = json.isNull("description") ? null : json.optString("description", null);
        image = json.isNull("image") ? null : json.optString("image", null);
    }

    public int getID() {
        return iD;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }
}
