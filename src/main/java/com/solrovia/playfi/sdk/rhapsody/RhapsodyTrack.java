/*
 * Reads a track from JSON: its own id, name, stream address and length, the album and artist it
 * belongs to as nested id-and-name objects, and the container it is played from. The album and
 * artist helpers at the end reach into those nested objects, so callers need not check them for
 * null. Setters let the container and source fields be changed after parsing.
 */
package com.solrovia.playfi.sdk.rhapsody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A track, with the container (album, playlist, station) it is played from.
 */
public class RhapsodyTrack implements java.io.Serializable {

    private RhapsodyItem album;
    private RhapsodyItem artist;
    private String streamUrl;
    private int duration;
    private String id;
    private String name;
    private String containerId;
    private String containerName;
    private String containerImageUrl;
    private String contentTypeString;
    private String source;
    private boolean userLibALbum;

    /**
     * The no-argument constructor leaves every reference null, the duration 0 and the flag false.
     */
    public RhapsodyTrack() {
    }

    public RhapsodyTrack(JSONObject json) {
        // A missing or null "album" or "artist" leaves the field null; getAlbumId and the other
        // helpers then return null.
        album = json.has("album") && !json.isNull("album") ? new RhapsodyItem(json.optJSONObject("album")) : null;
        artist = json.has("artist") && !json.isNull("artist") ? new RhapsodyItem(json.optJSONObject("artist")) : null;
        streamUrl = json.isNull("streamUrl") ? null : json.optString("streamUrl", null);
        // 0 when "duration" is missing or not a number; the unit is as the response gives it.
        duration = json.optInt("duration");
        id = json.isNull("id") ? null : json.optString("id", null);
        name = json.isNull("name") ? null : json.optString("name", null);
        // Missing or null container keys leave their fields null, like the other text fields.
        containerId = json.isNull("containerId") ? null : json.optString("containerId", null);
        containerName = json.isNull("containerName") ? null : json.optString("containerName", null);
        containerImageUrl = json.isNull("containerImageUrl") ? null : json.optString("containerImageUrl", null);
        contentTypeString = json.isNull("contentTypeString") ? null : json.optString("contentTypeString", null);
        source = json.isNull("source") ? null : json.optString("source", null);
        // The key in the response is "userLibraryAlbum"; a missing one reads as false.
        userLibALbum = json.optBoolean("userLibraryAlbum");
    }

    public RhapsodyItem getAlbum() {
        return album;
    }

    public RhapsodyItem getArtist() {
        return artist;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public int getDuration() {
        return duration;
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

    public String getContainerId() {
        return containerId;
    }

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    public String getContainerName() {
        return containerName;
    }

    public void setContainerName(String containerName) {
        this.containerName = containerName;
    }

    public String getContainerImageUrl() {
        return containerImageUrl;
    }

    public void setContainerImageUrl(String containerImageUrl) {
        this.containerImageUrl = containerImageUrl;
    }

    public String getContentTypeString() {
        return contentTypeString;
    }

    public void setContentTypeString(String contentTypeString) {
        this.contentTypeString = contentTypeString;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isUserLibALbum() {
        return userLibALbum;
    }

    public void setUserLibALbum(boolean userLibALbum) {
        this.userLibALbum = userLibALbum;
    }

    /**
     * For {"album": {"id": "a1", "name": "Blue"}} this gives "a1"; without an album it gives null
     * instead of failing.
     */
    public String getAlbumId() {
        return album != null ? album.getId() : null;
    }

    public String getAlbumName() {
        return album != null ? album.getName() : null;
    }

    public String getArtistId() {
        return artist != null ? artist.getId() : null;
    }

    public String getArtistName() {
        return artist != null ? artist.getName() : null;
    }
}
