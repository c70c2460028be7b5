/*
 * Turns one JSON page into an array of artists, each built by its JSON constructor, plus the page
 * offset; setters can replace either.
 */
package com.solrovia.playfi.sdk.rhapsody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of artists.
 */
public class RhapsodyArtistResultSet implements java.io.Serializable {

    private RhapsodyArtist[] artists;
    private int offset;

    public RhapsodyArtistResultSet() {
    }

    public RhapsodyArtistResultSet(JSONObject json) {
        JSONArray artistsJson = json.optJSONArray("items");
        // With no array under items, artists stays null rather than empty.
        if (artistsJson != null) {
            artists = new RhapsodyArtist[artistsJson.length()];
            for (int i = 0; i < artists.length; i++) {
                artists[i] = new RhapsodyArtist(artistsJson.optJSONObject(i));
            }
        }
        // A missing or non-numeric offset reads as 0.
        offset = json.optInt("offset");
    }

    public RhapsodyArtist[] getArtists() {
        return artists;
    }

    public void setArtists(RhapsodyArtist[] artists) {
        this.artists = artists;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
