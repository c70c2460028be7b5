/*
 * Reads a station's id, name, small square logo and stream address from one JSON object; a missing
 * id reads as 0, and missing or null strings as null.
 */
package com.solrovia.playfi.sdk.radiodotcom.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A radio station of the catalogue.
 */
public class Station implements java.io.Serializable {

    private int iD;
    private String name;
    private String squareLogoSmall;
    private String streamUrl;

    public Station() {
    }

    public Station(JSONObject json) {
        iD = json.optInt("id");
        name = json.isNull("name") ? null : json.optString("name", null);
        // RadioDotComService.playStation shows this logo as the artwork.
        squareLogoSmall = json.isNull("squareLogoSmall") ? null : json.optString("squareLogoSmall", null);
        // When this is null, RadioDotComService.playStation asks the service's /stream path for an
        // address.
        streamUrl = json.isNull("streamUrl") ? null : json.optString("streamUrl", null);
    }

    public int getID() {
        return iD;
    }

    public String getName() {
        return name;
    }

    public String getSquareLogoSmall() {
        return squareLogoSmall;
    }

    public String getStreamUrl() {
        return streamUrl;
    }
}
