/*
 * Reads the signed-in account's email, state, suspension and streaming rights from JSON.
 */
package com.solrovia.playfi.sdk.rhapsody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in account.
 */
public class RhapsodyUserDetials implements java.io.Serializable {

    private String email;
    private String state;
    private boolean suspended;
    private boolean canStreamOnHomeDevice;
    private boolean canStreamOnMobile;

    public RhapsodyUserDetials() {
    }

    public RhapsodyUserDetials(JSONObject json) {
        email = json.isNull("email") ? null : json.optString("email", null);
        state = json.isNull("state") ? null : json.optString("state", null);
        // A missing "suspended" reads as false.
        suspended = json.optBoolean("suspended");
        // Both streaming flags default to true: an account whose response omits them is treated as
        // allowed to stream, and only a false value turns them off.
        canStreamOnHomeDevice = json.optBoolean("canStreamOnHomeDevice", true);
        canStreamOnMobile = json.optBoolean("canStreamOnMobile", true);
    }

    public String getEmail() {
        return email;
    }

    public String getState() {
        return state;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public boolean isCanStreamOnHomeDevice() {
        return canStreamOnHomeDevice;
    }

    public boolean isCanStreamOnMobile() {
        return canStreamOnMobile;
    }
}
