/*
 * Parses one page of mixes from the "items" array, plus the "next" cursor for the following page.
 * The API stores that cursor after loadMixes and loadMoreMixes, and stops asking for more once it
 * is null or empty.
 */
package com.solrovia.playfi.sdk.soundmachine.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of mixes.
 */
public class MixDataSet implements java.io.Serializable {

    private Mix[] mixes;
    private String next;

    public MixDataSet() {
    }

    public MixDataSet(JSONObject json) {
        JSONArray mixesJson = json.optJSONArray("items");
        if (mixesJson != null) {
            mixes = new Mix[mixesJson.length()];
            for (int i = 0; i < mixes.length; i++) {
                mixes[i] = new Mix(mixesJson.optJSONObject(i));
            }
        }
        // Null when the key is missing or holds JSON null, which marks the last page.
        next = json.isNull("next") ? null : json.optString("next", null);
    }

    public Mix[] getMixes() {
        return mixes;
    }

    public String getNext() {
        return next;
    }
}
