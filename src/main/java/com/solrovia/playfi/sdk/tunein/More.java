/*
 * Reads the url and displayName of a section's link to its full list from JSON. Each field stays
 * null when its key is missing or holds JSON null.
 */
package com.solrovia.playfi.sdk.tunein;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The link to the full list behind a section.
 */
public class More implements java.io.Serializable {

    private String url;
    private String displayName;

    public More() {
    }

    public More(JSONObject json) {
        url = json.isNull("url") ? null : json.optString("url", null);
        displayName = json.isNull("displayName") ? null : json.optString("displayName", null);
    }

    public String getUrl() {
        return url;
    }

    public String getDisplayName() {
        return displayName;
    }
}
