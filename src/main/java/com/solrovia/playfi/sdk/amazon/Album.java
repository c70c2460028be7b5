/*
 * Album of a track.
 */
package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/**
 * Holds an album's name and ASIN as private fields behind plain getters and setters.
 */
public class Album implements Serializable {

    /**
     * With the UID fixed at 1, serialized copies stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String albumName;
    private String albumAsin;

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(final String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumAsin() {
        return albumAsin;
    }

    public void setAlbumAsin(final String albumAsin) {
        this.albumAsin = albumAsin;
    }
}
