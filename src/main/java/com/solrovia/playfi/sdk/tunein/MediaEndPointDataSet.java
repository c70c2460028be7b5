/*
 * Turns the items array of a stream lookup into MediaEndPoint objects, kept in JSON order.
 * playChild tries the first usable URL and keeps the others as fallbacks.
 */
package com.solrovia.playfi.sdk.tunein;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The streams of an item.
 */
public class MediaEndPointDataSet implements java.io.Serializable {

    private MediaEndPoint[] endPoints;

    public MediaEndPointDataSet() {
    }

    public MediaEndPointDataSet(JSONObject json) {
        JSONArray endPointsJson = json.optJSONArray("items");
        // With no items array, endPoints stays null, and playChild treats that like an empty list.
        if (endPointsJson != null) {
            endPoints = new MediaEndPoint[endPointsJson.length()];
            for (int i = 0; i < endPoints.length; i++) {
                endPoints[i] = new MediaEndPoint(endPointsJson.optJSONObject(i));
            }
        }
    }

    public MediaEndPoint[] getEndPoints() {
        return endPoints;
    }
}
