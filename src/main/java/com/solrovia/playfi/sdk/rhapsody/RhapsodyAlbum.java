/*
 * Reads an album from one JSON object: the nested artist and type objects become RhapsodyItem,
 * while the image address, id, name and artist name stay plain strings. The id, name and artist
 * name can also be set afterwards.
 */
package com.solrovia.playfi.sdk.rhapsody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An album.
 */
public class RhapsodyAlbum implements java.io.Serializable {

    private RhapsodyItem artist;
    private RhapsodyItem type;
    private String imageUrl;
    private String id;
    private String name;
    private String artistName;

    public RhapsodyAlbum() {
    }

    public RhapsodyAlbum(JSONObject json) {
        // has plus isNull keep an absent or JSON null artist as null instead of building an item
        // from it.
        artist = json.has("artist") && !json.isNull("artist") ? new RhapsodyItem(json.optJSONObject("artist")) : null;
        type = json.has("type") && !json.isNull("type") ? new RhapsodyItem(json.optJSONObject("type")) : null;
        imageUrl = json.isNull("imageUrl") ? null : json.optString("imageUrl", null);
        // The id is read as text, so a numeric id in the JSON becomes its decimal string.
        id = json.isNull("id") ? null : json.optString("id", null);
        name = json.isNull("name") ? null : json.optString("name", null);
        // Read apart from the artist object, so the two can differ or only one of them be set.
        artistName = json.isNull("artistName") ? null : json.optString("artistName", null);
    }

    public RhapsodyItem getArtist() {
        return artist;
    }

    public RhapsodyItem getType() {
        return type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }
}
