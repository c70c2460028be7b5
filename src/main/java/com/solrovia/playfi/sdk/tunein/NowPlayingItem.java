/*
 * Reads one now-playing line from JSON: its guide id, title, subtitle and image.
 */
package com.solrovia.playfi.sdk.tunein;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One line of the now-playing data.
 */
public class NowPlayingItem implements java.io.Serializable {

    private String guideId;
    private String title;
    private String subtitle;
    private String image;

    public NowPlayingItem() {
    }

    public NowPlayingItem(JSONObject json) {
        // isNull is true for a missing key and for JSON null alike. Both cases leave the field
        // null instead of reaching optString.
        guideId = json.isNull("guideId") ? null : json.optString("guideId", null);
        title = json.isNull("title") ? null : json.optString("title", null);
        subtitle = json.isNull("subtitle") ? null : json.optString("subtitle", null);
        image = json.isNull("image") ? null : json.optString("image", null);
    }

    public String getGuideId() {
        return guideId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImage() {
        return image;
    }
}
