/*
 * Reads a radio station from JSON: the inherited id and name, then its type, its artists as one
 * text, its album art address and its images.
 */
package com.solrovia.playfi.sdk.rhapsody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A radio station.
 */
public class RhapsodyStation extends RhapsodyItem implements java.io.Serializable {

    private String type;
    private String artists;
    private String albumArtURI;
    private RhapsodyImages images;

    /**
     * The no-argument constructor leaves every field null, images included.
     */
    public RhapsodyStation() {
    }

    public RhapsodyStation(JSONObject json) {
        // The parent constructor reads "id" and "name" from the same object.
        super(json);
        type = json.isNull("type") ? null : json.optString("type", null);
        artists = json.isNull("artists") ? null : json.optString("artists", null);
        // The key in the response is "albumArtUri", spelled differently from the field.
        albumArtURI = json.isNull("albumArtUri") ? null : json.optString("albumArtUri", null);
        // A station without images has none of the sizes (the station lists read its medium size).
        images = json.has("images") && !json.isNull("images") ? new RhapsodyImages(json.optJSONObject("images")) : new RhapsodyImages();
    }

    public String getType() {
        return type;
    }

    public String getArtists() {
        return artists;
    }

    public String getAlbumArtURI() {
        return albumArtURI;
    }

    public RhapsodyImages getImages() {
        return images;
    }
}
