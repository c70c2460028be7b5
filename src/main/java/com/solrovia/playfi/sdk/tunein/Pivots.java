/*
 * Reads a section's links from JSON. The only link kept is more, which stays null when absent or
 * JSON null.
 */
package com.solrovia.playfi.sdk.tunein;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The links that a section offers.
 */
public class Pivots implements java.io.Serializable {

    private More more;

    public Pivots() {
    }

    public Pivots(JSONObject json) {
        more = json.has("more") && !json.isNull("more") ? new More(json.optJSONObject("more")) : null;
    }

    public More getMore() {
        return more;
    }
}
