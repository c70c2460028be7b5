/*
 * Holds one track or episode of a stream item as read-only values outside this package: its fields
 * are package-private, so only code in this package sets them, while other callers read them
 * through getters.
 */
package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio model: the content of a stream item: a track or an episode.
 */
public class ItemContent implements java.io.Serializable {
    int id;
    String title;
    String artistName;
    String albumName;
    int duration;
    String description;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getDescription() {
        return description;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * The only field with a public setter, kept apart from the int id, so callers can tag an item
     * with their own string key without touching its catalogue id.
     */
    String uniqueId;

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
