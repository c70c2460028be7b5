/*
 * Holds one radio station read from a JSON directory item, and playStation passes its stream URL,
 * name, id, subtitle and image URL to the player. Each string field stays null when its key is
 * absent or JSON null, and the two flags default to false.
 */
package com.solrovia.playfi.sdk.vtuner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A radio station.
 */
public class VtunerStation implements java.io.Serializable {

    private String id;
    private String name;
    private String title;
    private String subtitle;
    private String secondaryTitle;
    private String secondarySubtitle;
    private String band;
    private String frequency;
    private String callSign;
    private String streamUrl;
    private String imageUrl;
    private boolean favorable;
    private boolean playable;

    public VtunerStation() {
    }

    public VtunerStation(JSONObject json) {
        // The isNull check keeps a JSON null as Java null instead of text; the same pattern
        // repeats for the fields below.
        id = json.isNull("id") ? null : json.optString("id", null);
        name = json.isNull("name") ? null : json.optString("name", null);
        title = json.isNull("title") ? null : json.optString("title", null);
        // Takes the name inside an "artist" object when there is one, else the plain "subtitle"
        // string, so "artist": {"name": "X"} gives X even when subtitle is also set.
        subtitle = json.optJSONObject("artist") != null ? json.optJSONObject("artist").optString("name", null) : json.optString("subtitle", null);
        secondaryTitle = json.isNull("secondaryTitle") ? null : json.optString("secondaryTitle", null);
        secondarySubtitle = json.isNull("secondarySubtitle") ? null : json.optString("secondarySubtitle", null);
        band = json.isNull("band") ? null : json.optString("band", null);
        frequency = json.isNull("frequency") ? null : json.optString("frequency", null);
        callSign = json.isNull("callSign") ? null : json.optString("callSign", null);
        streamUrl = json.isNull("streamUrl") ? null : json.optString("streamUrl", null);
        imageUrl = json.isNull("imageUrl") ? null : json.optString("imageUrl", null);
        // optBoolean yields false when the key is absent, so a station without these flags reads
        // as neither favorable nor playable.
        favorable = json.optBoolean("favorable");
        playable = json.optBoolean("playable");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSecondaryTitle() {
        return secondaryTitle;
    }

    public String getSecondarySubtitle() {
        return secondarySubtitle;
    }

    public String getBand() {
        return band;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getCallSign() {
        return callSign;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isFavorable() {
        return favorable;
    }

    public boolean isPlayable() {
        return playable;
    }
}
