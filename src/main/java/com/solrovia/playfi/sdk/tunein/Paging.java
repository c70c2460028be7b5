package com.solrovia.playfi.sdk.tunein;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The link to the next page of a list.
 */
public class Paging implements java.io.Serializable {

    private String next;

    public Paging() {
    }

    public Paging(JSONObject json) {
        next = json.isNull("next") ? null : json.optString("next", null);
    }

    public String getNext() {
        return next;
    }
}
