package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio model: a podcast (talk show).
 */
public class Podcast implements java.io.Serializable {
    int podcastId;
    String title;
    String subtitle;
    String description;
    String image;

    public int getPodcastId() {
        return podcastId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    /** The show's id, as the talk screens name it. */
    public int getShowId() {
        return podcastId;
    }
}
