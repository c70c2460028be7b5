package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio model: a podcast episode.
 */
public class Episode implements java.io.Serializable {
    int episodeId;
    String title;
    String description;
    int duration;

    public int getEpisodeId() {
        return episodeId;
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
}
