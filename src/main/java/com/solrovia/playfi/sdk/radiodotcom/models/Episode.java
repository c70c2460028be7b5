/*
 * Holds one podcast episode read from JSON: its own id, the id of its podcast, title, publish
 * date, media address and image; missing ids read as 0, and missing or null strings as null.
 */
package com.solrovia.playfi.sdk.radiodotcom.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One episode of a podcast.
 */
public class Episode implements java.io.Serializable {

    private int iD;
    private int podcastID;
    private String title;
    /**
     * Kept as the raw text from the answer; nothing here parses it.
     */
    private String publishedDate;
    private String mediaUrl;
    private String image;

    public Episode() {
    }

    public Episode(JSONObject json) {
        iD = json.optInt("id");
        // RadioDotComService.playEpisode passes this id, not iD, to the player.
        podcastID = json.optInt("podcastId");
        title = json.isNull("title") ? null : json.optString("title", null);
        publishedDate = json.isNull("publishedDate") ? null : json.optString("publishedDate", null);
        // The address RadioDotComService.playEpisode hands to the player.
        mediaUrl = json.isNull("mediaUrl") ? null : json.optString("mediaUrl", null);
        image = json.isNull("image") ? null : json.optString("image", null);
    }

    public int getID() {
        return iD;
    }

    public int getPodcastID() {
        return podcastID;
    }

    public String getTitle() {
        return title;
    }

    public String getPublishedDate() {
        return publishedDate;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getImage() {
        return image;
    }
}
