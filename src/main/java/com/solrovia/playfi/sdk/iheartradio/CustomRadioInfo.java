package com.solrovia.playfi.sdk.iheartradio;

import java.util.HashMap;
import java.util.Map;

/**
 * iHeartRadio model: a custom radio station, seeded by an artist or a track, with the votes given
 * to its tracks.
 */
public class CustomRadioInfo implements java.io.Serializable {
    String id;
    String name;
    String stationType;
    String imageUrl;
    int seedArtistId;
    int trackSeed;
    long lastPlayedDate;
    boolean favorite;
    ItemContent[] content;
    StartMode startStreamReason = StartMode.PLAYLISTDETAILS;
    final Map<Long, VoteType> votes = new HashMap<>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStationType() {
        return stationType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getSeedArtistId() {
        return seedArtistId;
    }

    public void setSeedArtistId(int seedArtistId) {
        this.seedArtistId = seedArtistId;
    }

    public int getTrackSeed() {
        return trackSeed;
    }

    public long getLastPlayedDate() {
        return lastPlayedDate;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public ItemContent[] getContent() {
        return content;
    }

    public StartMode getStartStreamReason() {
        return startStreamReason;
    }

    public void setStartStreamReason(StartMode startStreamReason) {
        this.startStreamReason = startStreamReason;
    }

    /**
     * Records the user's vote on a track of this station.
     */
    public void voteOnTrack(VoteType voteType, long trackId) {
        votes.put(trackId, voteType);
    }

    /**
     * The vote given to a track of this station, or null.
     */
    public VoteType getVote(long trackId) {
        return votes.get(trackId);
    }
}
