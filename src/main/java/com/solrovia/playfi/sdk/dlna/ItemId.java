/*
 * Wraps one DLNA track as a controller Song, so it can be queued and played, while keeping its own
 * copies of the browse fields. Equality and hashing use only itemId, so list lookups match items
 * by id. setContainer adds where the item was browsed from after construction.
 */
package com.solrovia.playfi.sdk.dlna;

import java.io.Serializable;

/**
 * A playable item (a track) of a DLNA media server, as a browse returns it; queued as a song.
 */
public class ItemId extends com.solrovia.playfi.sdk.controller.Song implements Serializable {

    private static final long serialVersionUID = 1L;

    private String itemId;
    private String titleName;
    private String artist;
    private String album;
    private String albumArtUri;
    private String streamUrl;
    /**
     * The three container fields stay null until setContainer is called.
     */
    private String containerPath;
    private String containerName;
    private String containerArtUrl;

    /**
     * Leaves every field null; an item built this way has a null id, so equals never matches it,
     * not even against itself.
     */
    public ItemId() {
    }

    public ItemId(String itemId, String titleName, String artist, String album, String albumArtUri, String streamUrl) {
        // The stream URL goes to the first Song slot and the id to the third; the second and
        // fourth slots get empty strings.
        super(streamUrl, "", itemId, "", titleName, artist, album, albumArtUri);
        this.itemId = itemId;
        this.titleName = titleName;
        this.artist = artist;
        this.album = album;
        this.albumArtUri = albumArtUri;
        this.streamUrl = streamUrl;
    }

    public String getItemId() {
        return itemId;
    }

    public String getTitleName() {
        return titleName;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getAlbumArtUri() {
        return albumArtUri;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    /** @return the id of the container (folder) that the item was browsed from. */
    public String getContainerPath() {
        return containerPath;
    }

    public String getContainerName() {
        return containerName;
    }

    public String getContainerArtUrl() {
        return containerArtUrl;
    }

    /** Records the container that the item was browsed from. */
    public void setContainer(String containerPath, String containerName, String containerArtUrl) {
        this.containerPath = containerPath;
        this.containerName = containerName;
        this.containerArtUrl = containerArtUrl;
    }

    @Override
    public boolean equals(Object o) {
        // Compares ids only, so two items with the same id but different titles or URLs are equal,
        // and indexOf or remove finds the first of them.
        return o instanceof ItemId && itemId != null && itemId.equals(((ItemId) o).itemId);
    }

    @Override
    public int hashCode() {
        // Matches equals: the hash comes from the id alone, and a null id gives 0.
        return itemId == null ? 0 : itemId.hashCode();
    }

    @Override
    public String toString() {
        // The title is what log lines show when an item is printed.
        return titleName;
    }
}
