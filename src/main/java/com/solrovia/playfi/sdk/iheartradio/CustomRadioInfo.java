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
    String playlistId;
    String ownerId;
    String description;
    String similarArtistsName;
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

    /** The playlist of a collection station. */
    public String getPlaylistId() {
        return playlistId;
    }

    /** The owner of a collection station's playlist (a user id). */
    public String getOwnerId() {
        return ownerId;
    }

    public int getSeedArtistId() {
        return seedArtistId;
    }

    public void setSeedArtistId(int seedArtistId) {
        this.seedArtistId = seedArtistId;
    }

    /** The seed the station was started from: the artist, track or featured station id. */
    public int getNowPlayingSeed() {
        return seedArtistId;
    }

    public String getDescription() {
        return description;
    }

    /** The names of artists like the seed artist, shown under an artist station; null until looked up. */
    public String getSimilarArtistsName() {
        return similarArtistsName;
    }

    public void setSimilarArtistsName(String similarArtistsName) {
        this.similarArtistsName = similarArtistsName;
    }

    /** The tracks the user voted up on this station. */
    public long[] getThumpsUp() {
        return votedTracks(VoteType.THUMBS_UP);
    }

    /** The tracks the user voted down on this station. */
    public long[] getThumpsDown() {
        return votedTracks(VoteType.THUMBS_DOWN);
    }

    private long[] votedTracks(VoteType voteType) {
        return votes.entrySet().stream().filter(vote -> vote.getValue() == voteType).mapToLong(Map.Entry::getKey).toArray();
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
