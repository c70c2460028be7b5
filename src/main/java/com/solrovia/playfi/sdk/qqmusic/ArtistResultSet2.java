/*
 * Builds a page of artists from the service's JSON answer, making one Artist2 for each entry of
 * the items array in order and keeping the page offset. QQMusicManager.fetchArtists may later
 * replace the array through setArtists with a filtered one. In that case limit keeps the count
 * that was received.
 */
package com.solrovia.playfi.sdk.qqmusic;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of artists.
 */
public class ArtistResultSet2 implements java.io.Serializable {

    private Artist2[] artists;
    private int offset;
    private int limit;

    public ArtistResultSet2() {
    }

    public ArtistResultSet2(JSONObject json) {
        JSONArray artistsJson = json.optJSONArray("items");
        if (artistsJson != null) {
            // Without an items array, artists stays null and limit stays 0.
            artists = new Artist2[artistsJson.length()];
            for (int i = 0; i < artists.length; i++) {
                artists[i] = new Artist2(artistsJson.optJSONObject(i));
            }
            // the service answers the number of artists it gave as the limit
            limit = artists.length;
        }
        // optInt gives 0 when offset is missing or not a number.
        offset = json.optInt("offset");
    }

    public Artist2[] getArtists() {
        return artists;
    }

    public void setArtists(Artist2[] artists) {
        this.artists = artists;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
