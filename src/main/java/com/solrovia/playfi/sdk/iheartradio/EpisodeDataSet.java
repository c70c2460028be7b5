package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio model: the episodes of a podcast, with the link to the next page.
 */
public class EpisodeDataSet implements java.io.Serializable {
    Error[] errors;
    Episode[] episodes;
    Link link;

    public Error[] getErrors() {
        return errors;
    }

    public Episode[] getEpisodes() {
        return episodes;
    }

    public Link getLink() {
        return link;
    }

    /** What the answer tells about the list beside its items, as given. */
    String meta;

    public String getMeta() {
        return meta;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public void setEpisode(Episode[] episodes) {
        this.episodes = episodes;
    }

    public void setLink(Link link) {
        this.link = link;
    }
}
