/*
 * Reads an action's name and URL from a JSON object and gives them back through getters.
 */
package com.solrovia.playfi.sdk.tunein;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One action a guide item offers (play, browse, profile, ...).
 */
public class Action implements java.io.Serializable {

    private String actionName;
    private String url;

    public Action() {
    }

    public Action(JSONObject json) {
        // isNull is true for a missing key as well as for JSON null, so both leave the field null.
        actionName = json.isNull("actionName") ? null : json.optString("actionName", null);
        url = json.isNull("url") ? null : json.optString("url", null);
    }

    public String getActionName() {
        return actionName;
    }

    public String getUrl() {
        return url;
    }
}
