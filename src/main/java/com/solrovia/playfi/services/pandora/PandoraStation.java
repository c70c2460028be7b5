/*
 * Holds a station or search result read from JSON: the id and token that station calls use, plus
 * the kind and shared flag that decide which edits are allowed. getId and getToken are alternate
 * accessors over the same two ids.
 */
package com.solrovia.playfi.services.pandora;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A station (or a search result a station can be made from).
 */
public class PandoraStation implements java.io.Serializable {

    private String stationId;
    private String stationToken;
    private String name;
    private String artUrl;
    private String[] details;
    private boolean sectionHeader;
    private boolean shared;
    private boolean shuffle;
    private String kind;

    public PandoraStation() {
    }

    public PandoraStation(JSONObject json) {
        stationId = json.isNull("id") ? null : json.optString("id", null);
        // Falls back to the "id" value when there is no "stationToken", so a plain item gets the
        // same id and token.
        stationToken = json.optString("stationToken", json.optString("id", null));
        name = json.isNull("name") ? null : json.optString("name", null);
        artUrl = json.isNull("image") ? null : json.optString("image", null);
        JSONArray detailsJson = json.optJSONArray("details");
        if (detailsJson != null) {
            details = new String[detailsJson.length()];
            for (int i = 0; i < details.length; i++) {
                // optString on an array index with no value gives an empty string.
                details[i] = detailsJson.optString(i);
            }
        }
        sectionHeader = json.optBoolean("sectionHeader");
        shared = json.optBoolean("shared");
        shuffle = json.optBoolean("shuffle");
        kind = json.isNull("kind") ? null : json.optString("kind", null);
    }

    public String getStationId() {
        return stationId;
    }

    public String getStationToken() {
        return stationToken;
    }

    public String getName() {
        return name;
    }

    public String getArtUrl() {
        return artUrl;
    }

    public String[] getDetails() {
        return details;
    }

    public boolean isSectionHeader() {
        return sectionHeader;
    }

    public boolean isShared() {
        return shared;
    }

    public boolean isShuffle() {
        return shuffle;
    }

    public String getKind() {
        return kind;
    }

    public String getId() {
        return stationId;
    }

    public String getToken() {
        // Example: with token null and id "s1" this returns "s1".
        return stationToken != null ? stationToken : stationId;
    }

    /** Only the user's own stations can take more variety, be renamed or be deleted. */
    public boolean canAddVariety() {
        return "station".equals(kind) && !shared;
    }

    public boolean canDelete() {
        // Deleting needs only kind "station", so shared stations can be deleted while rename and
        // variety refuse them.
        return "station".equals(kind);
    }

    public boolean canRename() {
        return "station".equals(kind) && !shared;
    }
}
