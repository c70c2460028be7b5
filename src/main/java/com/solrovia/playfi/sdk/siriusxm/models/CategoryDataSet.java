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
}
