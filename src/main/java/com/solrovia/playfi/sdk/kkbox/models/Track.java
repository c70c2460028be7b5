/*
 * A KKBOX track, a Song of the play queue, with the list (album, playlist, station) it was played from.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import com.solrovia.playfi.sdk.controller.Song;

/**
 * The play queue reads a Track through Song's getters; four of them are overridden below to answer
 * from this class's own fields and album, not from the values passed to Song's constructor.
 */
public class Track extends Song {
    private static final long serialVersionUID = 1L;
    /**
     * These fields are separate from any data Song holds; set them through the setters, since the
     * constructor fills none of them.
     */
    private String id;
    private String name;
    private long duration;
    /**
     * Is 0 until set, because it is a primitive int.
     */
    private int position;
    /**
     * Artist name, album name and art all come from here, so a track without an album shows null
     * for all three.
     */
    private Album album;
    private String[] availableTerritories;
    /**
     * These three describe the list the track was played from, so containerArtUrl can differ from
     * the album art that getAlbumArtURI gives.
     */
    private String containerId;
    private String containerName;
    private String containerArtUrl;
    private String tracksProvider;
    private String playlistTrackType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Album getAlbum() {
        return album;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }

    public String[] getAvailableTerritories() {
        return availableTerritories;
    }

    public void setAvailableTerritories(String[] availableTerritories) {
        this.availableTerritories = availableTerritories;
    }

    public String getContainerId() {
        return containerId;
    }

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    public String getContainerName() {
        return containerName;
    }

    public void setContainerName(String containerName) {
        this.containerName = containerName;
    }

    public String getContainerArtUrl() {
        return containerArtUrl;
    }

    public void setContainerArtUrl(String containerArtUrl) {
        this.containerArtUrl = containerArtUrl;
    }

    public String getTracksProvider() {
        return tracksProvider;
    }

    public void setTracksProvider(String tracksProvider) {
        this.tracksProvider = tracksProvider;
    }

    public String getPlaylistTrackType() {
        return playlistTrackType;
    }

    public void setPlaylistTrackType(String playlistTrackType) {
        this.playlistTrackType = playlistTrackType;
    }

    /**
     * Passes eight nulls to Song; for song name, artist, art and album name the overrides below
     * answer instead.
     */
    public Track() {
        super(null, null, null, null, null, null, null, null);
    }

    @Override
    public String getSongName() {
        // Returns the name field, so setName changes the title the queue shows.
        return name;
    }

    @Override
    public String getArtistName() {
        // Checks each step before reading it, so a missing album or album artist returns null and
        // never throws.
        return album == null || album.getArtist() == null ? null : album.getArtist().getName();
    }

    @Override
    public String getAlbumArtURI() {
        // Always asks for LARGE, which is the last image; for example, images {s, m, l} give l.
        return album == null ? null : ImageUtility.getImageUrl(album.getImages(), com.solrovia.playfi.sdk.kkbox.ImageSize.LARGE);
    }

    @Override
    public String getAlbumName() {
        // Gives null when no album is set; otherwise it returns the album's own name, which may
        // itself be null.
        return album == null ? null : album.getName();
    }
}
