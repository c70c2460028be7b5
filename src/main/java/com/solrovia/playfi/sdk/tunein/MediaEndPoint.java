/*
 * Holds one stream of a guide entry as read from JSON: its URL, bitrate and media type. playChild
 * collects the non-null URLs of these objects into the streams it tries.
 */
package com.solrovia.playfi.sdk.tunein;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One stream of an item.
 */
public class MediaEndPoint implements java.io.Serializable {

    private String url;
    private int bitrate;
    private String mediaType;

    public MediaEndPoint() {
    }

    public MediaEndPoint(JSONObject json) {
        url = json.isNull("url") ? null : json.optString("url", null);
        // bitrate is 0 when the key is missing or not a number.
        bitrate = json.optInt("bitrate");
        mediaType = json.isNull("mediaType") ? null : json.optString("mediaType", null);
    }

    public String getUrl() {
        return url;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getMediaType() {
        return mediaType;
    }
}
