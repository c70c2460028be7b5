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

    /** The count, category id and name of the list, as the podcast screens keep them with the pages they joined. */
    int podcastsCount;
    int categoryId;
    String categoryName;

    public void setPodcast(Podcast[] podcasts) {
        this.podcasts = podcasts;
    }

    public int getPodcastsCount() {
        return podcastsCount;
    }

    public void setPodcastsCount(int podcastsCount) {
        this.podcastsCount = podcastsCount;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
