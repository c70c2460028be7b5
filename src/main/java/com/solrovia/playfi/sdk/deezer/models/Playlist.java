/*
 * A Deezer playlist.
 */
package com.solrovia.playfi.sdk.deezer.models;

import java.io.Serializable;

/**
 * Every field starts at its default (id and track count 0, texts and creator null, loved false)
 * until its setter runs, and the setters store values without checks.
 */
public class Playlist implements Serializable {
    private static final long serialVersionUID = 1L;
    private long playlistId;
    private String playlistTitle;
    /**
     * Creator is Serializable, so a serialized playlist carries its creator's id and name; this
     * stays null when no creator was set.
     */
    private Creator playlistCreator;
    /**
     * An int with default 0, so an unset count reads the same as an empty playlist.
     */
    private int noOfTracks;
    /**
     * The three image addresses are set one by one; none is filled from another, so a reader
     * wanting any picture must check each for null.
     */
    private String coverMedium;
    private String coverBig;
    private String thumbnailUrl;
    private boolean playlistLoved;

    public long getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public String getPlaylistTitle() {
        return playlistTitle;
    }

    public void setPlaylistTitle(String playlistTitle) {
        this.playlistTitle = playlistTitle;
    }

    public Creator getPlaylistCreator() {
        return playlistCreator;
    }

    public void setPlaylistCreator(Creator playlistCreator) {
        this.playlistCreator = playlistCreator;
    }

    public int getNoOfTracks() {
        return noOfTracks;
    }

    public void setNoOfTracks(int noOfTracks) {
        this.noOfTracks = noOfTracks;
    }

    public String getCoverMedium() {
        return coverMedium;
    }

    public void setCoverMedium(String coverMedium) {
        this.coverMedium = coverMedium;
    }

    public String getCoverBig() {
        return coverBig;
    }

    public void setCoverBig(String coverBig) {
        this.coverBig = coverBig;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public boolean isPlaylistLoved() {
        return playlistLoved;
    }

    public void setPlaylistLoved(boolean playlistLoved) {
        this.playlistLoved = playlistLoved;
    }
}
