/*
 * Reads the id and the on or off state of a favourite or ban from a JSON answer.
 */
package com.solrovia.playfi.sdk.soundmachine.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The state of a favourite or ban after a toggle.
 */
public class ToggleStatus implements java.io.Serializable {

    private String id;
    private boolean enabled;

    public ToggleStatus() {
    }

    public ToggleStatus(JSONObject json) {
        id = json.isNull("id") ? null : json.optString("id", null);
        // optBoolean gives false when "enabled" is missing, so an absent key reads as off.
        enabled = json.optBoolean("enabled");
    }

    public String getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
