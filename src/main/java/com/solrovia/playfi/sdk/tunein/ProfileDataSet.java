/*
 * Parses a profile page's items array into Item sections, kept in JSON order, each with its own
 * entries and links.
 */
package com.solrovia.playfi.sdk.tunein;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The profile page of an entry: the entry and its contents.
 */
public class ProfileDataSet implements java.io.Serializable {

    private Item[] items;

    public ProfileDataSet() {
    }

    public ProfileDataSet(JSONObject json) {
        JSONArray itemsJson = json.optJSONArray("items");
        // Without an items array, items stays null rather than empty.
        if (itemsJson != null) {
            items = new Item[itemsJson.length()];
            for (int i = 0; i < items.length; i++) {
                items[i] = new Item(itemsJson.optJSONObject(i));
            }
        }
    }

    public Item[] getItems() {
        return items;
    }
}
