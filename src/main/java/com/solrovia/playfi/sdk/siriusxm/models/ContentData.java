/*
 * Reads one content section, which may carry a channel listing, a list of on-demand shows, or
 * both.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A content section: a channel listing or shows.
 */
public class ContentData implements java.io.Serializable {

    private CategoryDataSet channelListing;
    private AODShow[] aodShows;

    public ContentData() {
    }

    public ContentData(JSONObject json) {
        // The listing is parsed as a CategoryDataSet, so its channels are grouped by category. A
        // missing or JSON null listing stays null.
        channelListing = json.has("channelListing") && !json.isNull("channelListing") ? new CategoryDataSet(json.optJSONObject("channelListing")) : null;
        // Without an "aodShows" array the shows stay null.
        JSONArray aodShowsJson = json.optJSONArray("aodShows");
        if (aodShowsJson != null) {
            aodShows = new AODShow[aodShowsJson.length()];
            for (int i = 0; i < aodShows.length; i++) {
                aodShows[i] = new AODShow(aodShowsJson.optJSONObject(i));
            }
        }
    }

    public CategoryDataSet getChannelListing() {
        return channelListing;
    }

    public AODShow[] getAodShows() {
        return aodShows;
    }

    /**
     * Lets callers replace the parsed shows afterwards.
     */
    public void setAodShows(AODShow[] aodShows) {
        this.aodShows = aodShows;
    }
}
