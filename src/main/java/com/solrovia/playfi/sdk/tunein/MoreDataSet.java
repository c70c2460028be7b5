/*
 * Holds one page of a flat guide list parsed from JSON: the entries as Child objects, the total
 * the JSON states, and an optional Paging with the next-page link. The setters let a caller
 * replace each part after parsing.
 */
package com.solrovia.playfi.sdk.tunein;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A flat, paged guide list.
 */
public class MoreDataSet implements java.io.Serializable {

    private Child[] childs;
    private int childCount;
    private Paging paging;

    public MoreDataSet() {
    }

    public MoreDataSet(JSONObject json) {
        JSONArray childsJson = json.optJSONArray("children");
        // Without a children array, childs stays null rather than empty.
        if (childsJson != null) {
            childs = new Child[childsJson.length()];
            for (int i = 0; i < childs.length; i++) {
                childs[i] = new Child(childsJson.optJSONObject(i));
            }
        }
        // The count is taken from the JSON, not from childs.length, and it is 0 when the key is
        // absent.
        childCount = json.optInt("childCount");
        // paging is null when the key is missing or JSON null, so a null getPaging means no
        // next-page link was given.
        paging = json.has("paging") && !json.isNull("paging") ? new Paging(json.optJSONObject("paging")) : null;
    }

    public Child[] getChilds() {
        return childs;
    }

    public void setChilds(Child[] childs) {
        this.childs = childs;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public Paging getPaging() {
        return paging;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }
}
