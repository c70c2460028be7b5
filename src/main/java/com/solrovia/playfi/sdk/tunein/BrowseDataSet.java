/*
 * Builds a guide page from the items array of a JSON object, turning each element into an Item in
 * order.
 */
package com.solrovia.playfi.sdk.tunein;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A guide page made of sections.
 */
public class BrowseDataSet implements java.io.Serializable {

    private Item[] items;

    public BrowseDataSet() {
    }

    public BrowseDataSet(JSONObject json) {
        JSONArray itemsJson = json.optJSONArray("items");
        // Without that array, items stays null rather than empty.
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
