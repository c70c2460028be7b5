package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: Keywords.
 */
public class Keywords implements java.io.Serializable {
    int id;
    String name;
    String contentType;
    String imageUrl;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /** What the keyword leads to: "live" (a live station), "track", or "custom" (an artist's radio). */
    public String getContentType() {
        return contentType;
    }
}
