package com.solrovia.playfi.sdk.qqmusic;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of artists.
 */
public class ArtistResultSet2 implements java.io.Serializable {

    private Artist2[] artists;

    public ArtistResultSet2() {
    }

    public ArtistResultSet2(JSONObject json) {
        JSONArray artistsJson = json.optJSONArray("items");
        if (artistsJson != null) {
            artists = new Artist2[artistsJson.length()];
            for (int i = 0; i < artists.length; i++) {
                artists[i] = new Artist2(artistsJson.optJSONObject(i));
            }
        }
    }

    public Artist2[] getArtists() {
        return artists;
    }
}
