/*
 * Holds the signed-in account's display name and username from the login response; missing or
 * JSON-null values become null. There are no setters, so a parsed instance stays as it was read.
 */
package com.solrovia.playfi.sdk.soundmachine.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in account.
 */
public class AccountDetails implements java.io.Serializable {

    private String name;
    private String username;

    public AccountDetails() {
    }

    public AccountDetails(JSONObject json) {
        name = json.isNull("name") ? null : json.optString("name", null);
        username = json.isNull("username") ? null : json.optString("username", null);
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }
}
