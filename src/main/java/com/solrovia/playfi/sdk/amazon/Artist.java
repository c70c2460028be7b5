/*
 * Artist of a track.
 */
package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/**
 * Holds an artist's name and ASIN as private fields behind plain getters and setters.
 */
public class Artist implements Serializable {

    /**
     * With the UID fixed at 1, serialized copies stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String artistName;
    private String artistAsin;

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(final String artistName) {
        this.artistName = artistName;
    }

    public String getArtistAsin() {
        return artistAsin;
    }

    public void setArtistAsin(final String artistAsin) {
        this.artistAsin = artistAsin;
    }
}
