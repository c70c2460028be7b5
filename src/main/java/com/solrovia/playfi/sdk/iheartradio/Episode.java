/*
 * Holds one podcast episode as read-only data. The package-private fields are filled from outside
 * this class, and each getter returns its field unchanged.
 */
package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio model: a podcast episode.
 */
public class Episode implements java.io.Serializable {
    int episodeId;
    /**
     * Ties the episode to its podcast by id.
     */
    int podcastId;
    String title;
    String description;
    int duration;
    long startDate;

    public int getEpisodeId() {
        return episodeId;
    }

    public int getPodcastId() {
        return podcastId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getDuration() {
        return duration;
    }

    public long getStartDate() {
        return startDate;
    }
}
