/*
 * A Tidal playlist, known by its uuid and by its numeric id.
 */
package com.solrovia.playfi.sdk.tidal;

import java.io.Serializable;

public class Playlist implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The key used in request paths such as /playlists/UUID/tracks; the alias table also fills it
     * from an "id" key, so an answer with only "id" still gives a uuid.
     */
    private String uuid;
    /**
     * Has no setter; only the JSON binding fills it, and it stays 0 otherwise.
     */
    private int id;
    /**
     * Also filled from a "name" key through the alias table.
     */
    private String title;
    private int duration;
    private int numberOfTracks;
    /**
     * An image id for TidalImageUrls with TYPE_PLAYLIST.
     */
    private String image;
    private String eTag;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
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

    public int getNumberOfTracks() {
        return numberOfTracks;
    }

    public void setNumberOfTracks(int numberOfTracks) {
        this.numberOfTracks = numberOfTracks;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getETag() {
        return eTag;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    public int getId() {
        return id;
    }
}
