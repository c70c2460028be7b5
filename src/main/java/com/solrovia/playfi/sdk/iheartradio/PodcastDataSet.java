package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio model: podcasts of an answer.
 */
public class PodcastDataSet implements java.io.Serializable {
    Error[] errors;
    Podcast[] podcasts;

    public Error[] getErrors() {
        return errors;
    }

    public Podcast[] getPodcasts() {
        return podcasts;
    }
}
