/*
 * Holds one playlist as DataClient builds it: toPlaylists fills id, name and the tracks from a
 * playlist answer, getUserCollection fills id, name and userId for each of the user's playlists,
 * and both set reportingKey to the id.
 */
package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: a playlist (curated, or one of the user's), with its tracks.
 */
public class CuratedPlaylists extends Playlists {
    String id;
    String name;
    String reportingKey;
    String imageUrl;
    String description;
    String userId;
    /**
     * As toPlaylists builds it, entry i carries trackIds[i] and the id playlistId:i, so a repeated
     * track keeps separate entries; curatedTracksCount is their count.
     */
    CuratedTracks[] curatedTracks;
    int curatedTracksCount;
    int[] trackIds;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getReportingKey() {
        return reportingKey;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int[] getTrackIds() {
        return trackIds;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public CuratedTracks[] getCuratedTracks() {
        return curatedTracks;
    }

    public void setCuratedTracks(CuratedTracks[] curatedTracks) {
        this.curatedTracks = curatedTracks;
    }

    public void setCuratedTracksCount(int curatedTracksCount) {
        this.curatedTracksCount = curatedTracksCount;
    }
}
