/*
 * Reads a page of channels from the service's JSON, with the categories and now-playing data that
 * may come alongside it. Each of the three arrays is optional, and each maps one for one onto its
 * model type.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A list of channels, by category when the service groups them.
 */
public class ChannelDataSet implements java.io.Serializable {

    private Channel[] channels;
    private Category[] categories;
    private ChannelData[] channelsData;

    public ChannelDataSet() {
    }

    public ChannelDataSet(JSONObject json) {
        // "items" holds the channels themselves, and each element becomes a Channel.
        JSONArray channelsJson = json.optJSONArray("items");
        if (channelsJson != null) {
            channels = new Channel[channelsJson.length()];
            for (int i = 0; i < channels.length; i++) {
                channels[i] = new Channel(channelsJson.optJSONObject(i));
            }
        }
        // A Category built here may parse its own "channels" object into a nested ChannelDataSet.
        JSONArray categoriesJson = json.optJSONArray("categories");
        if (categoriesJson != null) {
            categories = new Category[categoriesJson.length()];
            for (int i = 0; i < categories.length; i++) {
                categories[i] = new Category(categoriesJson.optJSONObject(i));
            }
        }
        // Without "channelsData" this field stays null, just as the other two do when their arrays
        // are missing.
        JSONArray channelsDataJson = json.optJSONArray("channelsData");
        if (channelsDataJson != null) {
            channelsData = new ChannelData[channelsDataJson.length()];
            for (int i = 0; i < channelsData.length; i++) {
                channelsData[i] = new ChannelData(channelsDataJson.optJSONObject(i));
            }
        }
    }

    public Channel[] getChannels() {
        return channels;
    }

    public Category[] getCategories() {
        return categories;
    }

    public ChannelData[] getChannelsData() {
        return channelsData;
    }
}
