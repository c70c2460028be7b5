/*
 * Holds a live-radio genre's id and name.
 */
package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio model: a genre of live radio.
 */
public class Genre implements java.io.Serializable {
    int genreId;
    String genreName;

    public int getGenreId() {
        return genreId;
    }

    public String getGenreName() {
        return genreName;
    }

    /**
     * Returns the same field as getGenreId, as getName does for getGenreName.
     */
    public int getId() {
        return genreId;
    }

    public String getName() {
        return genreName;
    }
}
