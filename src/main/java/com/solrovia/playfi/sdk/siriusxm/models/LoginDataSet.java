/*
 * Reads a sign-in response into the session id, user id, user name and a subscription flag. A
 * missing or JSON-null string field becomes null.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A signed-in session.
 */
public class LoginDataSet implements java.io.Serializable {

    private String sessionId;
    private String userId;
    private String userName;
    private boolean subscribed;

    public LoginDataSet() {
    }

    public LoginDataSet(JSONObject json) {
        sessionId = json.isNull("sessionId") ? null : json.optString("sessionId", null);
        userId = json.isNull("userId") ? null : json.optString("userId", null);
        userName = json.isNull("userName") ? null : json.optString("userName", null);
        // Defaults to true, so a response without "subscribed" counts as subscribed; only an
        // explicit false turns it off.
        subscribed = json.optBoolean("subscribed", true);
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isSubscribed() {
        return subscribed;
    }
}
