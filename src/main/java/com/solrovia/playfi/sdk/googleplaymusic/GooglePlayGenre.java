/*
 * Builds one genre from a JSON object of the service. The album count is read from "noOfAlbums"
 * but can be replaced later: refreshLibrary overwrites it with the number of loaded albums that
 * list the genre's id among their parents.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A genre of the user's library.
 */
public class GooglePlayGenre implements java.io.Serializable {

    private String itemId;
    private String genreName;
    private int noOfAlbums;

    public GooglePlayGenre() {
    }

    public GooglePlayGenre(JSONObject json) {
        itemId = json.isNull("id") ? null : json.optString("id", null);
        genreName = json.isNull("name") ? null : json.optString("name", null);
        // optInt gives 0 when the key is missing or not a number; setNoOfAlbums replaces this
        // value after the library is loaded.
        noOfAlbums = json.optInt("noOfAlbums");
    }

    public String getItemId() {
        return itemId;
    }

    public String getGenreName() {
        return genreName;
    }

    public int getNoOfAlbums() {
        return noOfAlbums;
    }

    public void setNoOfAlbums(int noOfAlbums) {
        this.noOfAlbums = noOfAlbums;
    }
}
