/*
 * Builds one section of a guide list from its JSON object. It reads the id, type and title
 * strings, the child count the JSON states, the entries as Child objects, and an optional Pivots
 * that holds the link to the full list.
 */
package com.solrovia.playfi.sdk.tunein;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A section of a guide list, with its entries.
 */
public class Item implements java.io.Serializable {

    private String itemId;
    private String type;
    private String title;
    private int childCount;
    private Child[] childs;
    private Pivots pivots;

    public Item() {
    }

    public Item(JSONObject json) {
        // isNull is true both for a missing key and for JSON null, so either case leaves the field
        // null.
        itemId = json.isNull("itemId") ? null : json.optString("itemId", null);
        type = json.isNull("type") ? null : json.optString("type", null);
        title = json.isNull("title") ? null : json.optString("title", null);
        // childCount is 0 when the key is absent or not a number, and it is not derived from the
        // length of childs.
        childCount = json.optInt("childCount");
        JSONArray childsJson = json.optJSONArray("children");
        // Without a children array, childs stays null rather than empty, so getChilds can return
        // null.
        if (childsJson != null) {
            childs = new Child[childsJson.length()];
            for (int i = 0; i < childs.length; i++) {
                childs[i] = new Child(childsJson.optJSONObject(i));
            }
        }
        pivots = json.has("pivots") && !json.isNull("pivots") ? new Pivots(json.optJSONObject("pivots")) : null;
    }

    public String getItemId() {
        return itemId;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getChildCount() {
        return childCount;
    }

    public Child[] getChilds() {
        return childs;
    }

    public Pivots getPivots() {
        return pivots;
    }
}
