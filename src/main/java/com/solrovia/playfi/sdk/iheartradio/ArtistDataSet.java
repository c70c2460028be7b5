/*
 * Wraps an array of artists, which starts as an empty array rather than null.
 */
package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio catalogue model: ArtistDataSet.
 */
public class ArtistDataSet implements java.io.Serializable {
    Artist[] artists = new Artist[0];

    public Artist[] getArtists() {
        return artists;
    }
}
