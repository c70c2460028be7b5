/*
 * Builds one album from a JSON object sent by the service and hands the values back through
 * getters. The "id", "title", "artistName" and "image" strings and the "parents" array are copied
 * when the object is built. The manager groups albums by artist and by genre using the parents.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An album of the user's library.
 */
public class GooglePlayAlbum implements java.io.Serializable {

    private String itemId;
    private String albumTitle;
    private String artistName;
    private String artUrl;
    /**
     * The ids that GooglePlayMusicManager compares with artist and genre ids, in the order the
     * service sent them; null when the JSON had no "parents" array.
     */
    private String[] parents;

    public GooglePlayAlbum() {
    }

    public GooglePlayAlbum(JSONObject json) {
        // The isNull check comes first, so a key that is missing or holds JSON null leaves the
        // field null instead of taking the text of the null value; the same pattern is used for
        // every string below.
        itemId = json.isNull("id") ? null : json.optString("id", null);
        albumTitle = json.isNull("title") ? null : json.optString("title", null);
        artistName = json.isNull("artistName") ? null : json.optString("artistName", null);
        artUrl = json.isNull("image") ? null : json.optString("image", null);
        JSONArray parentsJson = json.optJSONArray("parents");
        if (parentsJson != null) {
            parents = new String[parentsJson.length()];
            for (int i = 0; i < parents.length; i++) {
                // Each entry is stored in its string form from optString, at the same position it
                // had in the JSON array.
                parents[i] = parentsJson.optString(i);
            }
        }
    }

    public String getItemId() {
        return itemId;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getArtUrl() {
        return artUrl;
    }

    public String[] getParents() {
        return parents;
    }
}
