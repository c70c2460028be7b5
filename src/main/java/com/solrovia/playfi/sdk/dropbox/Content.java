package com.solrovia.playfi.sdk.dropbox;

import java.io.Serializable;

/**
 * A playable Dropbox file: its id or path, and what to show while it plays.
 */
public class Content implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String mediaId;
    private final String name;
    private final String artist;
    private final String album;

    public Content(String mediaId, String name, String artist, String album) {
        this.mediaId = mediaId;
        this.name = name;
        this.artist = artist;
        this.album = album;
    }

    /** @return the file's id or path, as the Dropbox API takes it. */
    public String getMediaId() {
        return mediaId;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }
}
