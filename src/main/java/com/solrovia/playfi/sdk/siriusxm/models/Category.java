/*
 * Reads one category from the service's JSON, with its on-demand show count and, when given, its
 * channels.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A channel or show category.
 */
public class Category implements java.io.Serializable {

    private String key;
    private String categoryGuid;
    private String name;
    private int aodShowCount;
    private ChannelDataSet channelInfoDataSet;

    public Category() {
    }

    public Category(JSONObject json) {
        // The key and the GUID both take the "id" value, so the two getters return the same
        // string.
        key = json.optString("id", null);
        categoryGuid = json.optString("id", null);
        name = json.isNull("name") ? null : json.optString("name", null);
        // A "shows" object wins and supplies its "total". Otherwise "aodShowCount" is used, and
        // the count is 0 when neither is present.
        aodShowCount = json.optJSONObject("shows") != null ? json.optJSONObject("shows").optInt("total") : json.optInt("aodShowCount");
        channelInfoDataSet = json.optJSONObject("channels") != null ? new ChannelDataSet(json.optJSONObject("channels")) : null;
    }

    public String getKey() {
        return key;
    }

    public String getCategoryGuid() {
        return categoryGuid;
    }

    public String getName() {
        return name;
    }

    public int getAodShowCount() {
        return aodShowCount;
    }

    public ChannelDataSet getChannelInfoDataSet() {
        return channelInfoDataSet;
    }
}
