/*
 * Reads a page of categories plus per-channel now-playing data, and can flatten the categories'
 * channels into one array. The constructor maps "items" to Category objects and "channelsData" to
 * ChannelData. getChannels then walks the categories in order, using the channel set each category
 * parsed.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A list of categories.
 */
public class CategoryDataSet implements java.io.Serializable {

    private Category[] categories;
    private ChannelData[] channelsData;

    public CategoryDataSet() {
    }

    public CategoryDataSet(JSONObject json) {
        // Either array may be missing, and then its field stays null.
        JSONArray categoriesJson = json.optJSONArray("items");
        if (categoriesJson != null) {
            categories = new Category[categoriesJson.length()];
            for (int i = 0; i < categories.length; i++) {
                categories[i] = new Category(categoriesJson.optJSONObject(i));
            }
        }
        JSONArray channelsDataJson = json.optJSONArray("channelsData");
        if (channelsDataJson != null) {
            channelsData = new ChannelData[channelsDataJson.length()];
            for (int i = 0; i < channelsData.length; i++) {
                channelsData[i] = new ChannelData(channelsDataJson.optJSONObject(i));
            }
        }
    }

    public Category[] getCategories() {
        return categories;
    }

    public ChannelData[] getChannelsData() {
        return channelsData;
    }

    /**
     * The channels of all the categories, in their order.
     */
    public Channel[] getChannels() {
        java.util.List<Channel> channels = new java.util.ArrayList<>();
        // The null check in the loop condition means a set with no categories returns an empty
        // array, not null.
        for (int i = 0; categories != null && i < categories.length; i++) {
            // Null categories and categories without channels are skipped. A category with 2
            // channels followed by one with 3 yields 5 channels, in that order.
            ChannelDataSet set = categories[i] != null ? categories[i].getChannelInfoDataSet() : null;
            if (set != null && set.getChannels() != null) {
                java.util.Collections.addAll(channels, set.getChannels());
            }
        }
        return channels.toArray(new Channel[0]);
    }
}
