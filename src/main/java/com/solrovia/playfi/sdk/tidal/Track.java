/*
 * A Tidal track, with the list (album, playlist, mix) it is played from.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

public class Track implements Serializable {
    /**
     * Fixed at 1, so changing it makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Boxed, so it reads null until set, unlike the int fields, which read 0.
     */
    private Integer id;
    private String title;
    private int duration;
    private Album album;
    private Artist artist;
    private Artist[] artists;
    private boolean allowStreaming;
    private int position;
    private String containerId;
    private String containerName;
    private String containerImageUrl;
    private String contentType;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Album getAlbum() {
        return album;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }

    public Artist getArtist() {
        return artist;
    }

    public void setArtist(Artist artist) {
        this.artist = artist;
    }

    public Artist[] getArtists() {
        return artists;
    }

    public void setArtists(Artist[] artists) {
        this.artists = artists;
    }

    public boolean isAllowStreaming() {
        return allowStreaming;
    }

    public void setAllowStreaming(boolean allowStreaming) {
        this.allowStreaming = allowStreaming;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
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

    public String getContainerImageUrl() {
        return containerImageUrl;
    }

    public void setContainerImageUrl(String containerImageUrl) {
        this.containerImageUrl = containerImageUrl;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Only the single main artist is used; the result is null when there is none.
     */
    public String getArtistName() {
        return artist == null ? null : artist.getName();
    }

    /**
     * Joins the artists array and falls back to the main artist only when the array is null or
     * empty; see names.
     */
    public String getArtistsName() {
        return names(artists, artist);
    }

    /** @return the cover id of the track's album. */
    public String getCover() {
        // Null when the track has no album.
        return album == null ? null : album.getCover();
    }

    /**
     * Writes the same field as setContentType, so either setter gives the same result.
     */
    public void setContentTypeString(String contentType) {
        this.contentType = contentType;
    }

    /**
     * With a null or empty array, returns the main artist's name, or null when main is null.
     * Otherwise main is ignored and the names are joined with a comma and a space, skipping null
     * entries and null names: for [A, null, an artist with no name, C] the result is "A, C". If
     * every entry is skipped, the result is an empty string, not null.
     */
    static String names(Artist[] artists, Artist main) {
        if (artists == null || artists.length == 0) {
            return main == null ? null : main.getName();
        }
        StringBuilder names = new StringBuilder();
        for (Artist artist : artists) {
            if (artist != null && artist.getName() != null) {
                // The separator goes in only once something has been appended, so the text never
                // starts with a comma.
                names.append(names.length() == 0 ? "" : ", ").append(artist.getName());
            }
        }
        return names.toString();
    }
}
