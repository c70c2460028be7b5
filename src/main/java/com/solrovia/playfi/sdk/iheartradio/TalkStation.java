package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio model: a custom talk station, seeded by a show.
 */
public class TalkStation implements java.io.Serializable {
    String id;
    String name;
    int seedShow;
    int startEpisodeId;
    EpisodeDataSet episodeDataSet;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSeedShow() {
        return seedShow;
    }

    public void setSeedShow(int seedShow) {
        this.seedShow = seedShow;
    }

    /** The show (podcast) that seeds the station. */
    public int getShowId() {
        return seedShow;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStartEpisodeId() {
        return startEpisodeId;
    }

    public void setStartEpisodeId(int startEpisodeId) {
        this.startEpisodeId = startEpisodeId;
    }

    public EpisodeDataSet getEpisodeDataSet() {
        return episodeDataSet;
    }

    public void setEpisodeDataSet(EpisodeDataSet episodeDataSet) {
        this.episodeDataSet = episodeDataSet;
    }

    /** The station's id, as the favourites name it. */
    public String getTalkStationId() {
        return id;
    }
}
