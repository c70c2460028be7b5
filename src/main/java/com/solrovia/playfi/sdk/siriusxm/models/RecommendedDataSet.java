/*
 * Parses a recommendations response. The "recommendations" array becomes RecommendedData groups
 * and "contentData" becomes a single ContentData object. Missing keys leave the array or the
 * object null.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Recommendations for an item.
 */
public class RecommendedDataSet implements java.io.Serializable {

    private RecommendedData[] recommendedData;
    private ContentData contentData;

    public RecommendedDataSet() {
    }

    public RecommendedDataSet(JSONObject json) {
        // The JSON key is "recommendations", which differs from the field's name.
        JSONArray recommendedDataJson = json.optJSONArray("recommendations");
        if (recommendedDataJson != null) {
            recommendedData = new RecommendedData[recommendedDataJson.length()];
            for (int i = 0; i < recommendedData.length; i++) {
                recommendedData[i] = new RecommendedData(recommendedDataJson.optJSONObject(i));
            }
        }
        // Built only when the key exists and is not JSON null; otherwise getContentData returns
        // null.
        contentData = json.has("contentData") && !json.isNull("contentData") ? new ContentData(json.optJSONObject("contentData")) : null;
    }

    public RecommendedData[] getRecommendedData() {
        return recommendedData;
    }

    public ContentData getContentData() {
        return contentData;
    }
}
