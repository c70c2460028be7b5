/*
 * Parses the now-playing answer for one guide entry into a header title and up to two
 * NowPlayingItem lines, primary and secondary. playChild stores the result as station or podcast
 * data, depending on the child's type.
 */
package com.solrovia.playfi.sdk.tunein;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What an item plays now.
 */
public class NowPlayingDataSet implements java.io.Serializable {

    private String headerTitle;
    private NowPlayingItem primary;
    private NowPlayingItem secondary;

    public NowPlayingDataSet() {
    }

    public NowPlayingDataSet(JSONObject json) {
        headerTitle = json.isNull("headerTitle") ? null : json.optString("headerTitle", null);
        // Each line is null when its key is absent or JSON null, so callers must allow for a
        // missing secondary or primary line.
        primary = json.has("primary") && !json.isNull("primary") ? new NowPlayingItem(json.optJSONObject("primary")) : null;
        secondary = json.has("secondary") && !json.isNull("secondary") ? new NowPlayingItem(json.optJSONObject("secondary")) : null;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public NowPlayingItem getPrimary() {
        return primary;
    }

    public NowPlayingItem getSecondary() {
        return secondary;
    }
}
