/*
 * Keeps the text of a "track" item from a directory listing; an absent or JSON-null text stays
 * null.
 */
package com.solrovia.playfi.sdk.vtuner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A marker row the directory sends (never shown).
 */
public class VtunerPlaceholder implements java.io.Serializable {

    private String text;

    public VtunerPlaceholder() {
    }

    public VtunerPlaceholder(JSONObject json) {
        text = json.isNull("text") ? null : json.optString("text", null);
    }

    public String getText() {
        return text;
    }
}
