/*
 * Holds an artist's numeric id, name and link in package-private fields that have getters only and
 * no setters.
 */
package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio model: an artist of the catalogue.
 */
public class Artist implements java.io.Serializable {
    int artistId;
    String artistName;
    String link;

    public int getArtistId() {
        return artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getLink() {
        return link;
    }
}
