/*
 * Turns a JSON page into albums: each "items" entry becomes a RhapsodyAlbum in answer order, and
 * "offset" records where the page starts. Without "items", getAlbums returns null.
 */
package com.solrovia.playfi.sdk.rhapsody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of albums.
 */
public class RhapsodyAlbumResultSet implements java.io.Serializable {

    private RhapsodyAlbum[] albums;
    private int offset;

    public RhapsodyAlbumResultSet() {
    }

    public RhapsodyAlbumResultSet(JSONObject json) {
        JSONArray albumsJson = json.optJSONArray("items");
        if (albumsJson != null) {
            albums = new RhapsodyAlbum[albumsJson.length()];
            for (int i = 0; i < albums.length; i++) {
                albums[i] = new RhapsodyAlbum(albumsJson.optJSONObject(i));
            }
        }
        // A missing offset reads as 0, the same as a first page.
        offset = json.optInt("offset");
    }

    public RhapsodyAlbum[] getAlbums() {
        return albums;
    }

    public void setAlbums(RhapsodyAlbum[] albums) {
        this.albums = albums;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
