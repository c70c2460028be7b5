/*
 * Reads the "contents" array into ContentData sections, keeping their order.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loaded content sections.
 */
public class ContentDataSet implements java.io.Serializable {

    private ContentData[] contentsData;

    public ContentDataSet() {
    }

    public ContentDataSet(JSONObject json) {
        JSONArray contentsDataJson = json.optJSONArray("contents");
        // Without a "contents" array the sections stay null, not empty.
        if (contentsDataJson != null) {
            contentsData = new ContentData[contentsDataJson.length()];
            for (int i = 0; i < contentsData.length; i++) {
                contentsData[i] = new ContentData(contentsDataJson.optJSONObject(i));
            }
        }
    }

    public ContentData[] getContentsData() {
        return contentsData;
    }

    /**
     * Replaces the whole array of sections at once.
     */
    public void setContentsData(ContentData[] contentsData) {
        this.contentsData = contentsData;
    }
}
