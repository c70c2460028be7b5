/*
 * Parses a search answer's items array into Item sections, kept in the order the JSON lists them.
 */
package com.solrovia.playfi.sdk.tunein;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Search results, a section per kind of entry.
 */
public class SearchDataSet implements java.io.Serializable {

    private Item[] items;

    public SearchDataSet() {
    }

    public SearchDataSet(JSONObject json) {
        JSONArray itemsJson = json.optJSONArray("items");
        // With no items array, items stays null, so getItems returns null instead of an empty
        // array.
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
