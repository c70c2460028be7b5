/*
 * Holds one song read from a JSON object of the service's answers. QQMusicManager.playTrack passes
 * its stream URL, id, title, artist name, album name and album art URL on to PlayerManager.play.
 * Several getters are aliases for the same fields: getArtist returns the artist name, and getAlbum
 * returns the album name. getCoverUrl, getThumbnailUrl and getImageUrl all return the album art
 * URL, and getArtistImageUrl returns the artist art URL.
 */
package com.solrovia.playfi.sdk.qqmusic;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A song.
 */
public class Track2 implements java.io.Serializable {

    private String trackId;
    private String trackArtId;
    private String title;
    private String artistName;
    private String albumArtUrl;
    private String artistArtUrl;
    private String details;
    private String streamUrl;
    private String albumName;

    public Track2() {
    }

    public Track2(JSONObject json) {
        // As elsewhere, a missing key and a JSON null both give null, and a numeric id is kept as
        // its text.
        trackId = json.isNull("id") ? null : json.optString("id", null);
        // The art id reads the same "id" key, so for a song built from JSON it always equals
        // trackId.
        trackArtId = json.isNull("id") ? null : json.optString("id", null);
        title = json.isNull("title") ? null : json.optString("title", null);
        artistName = json.isNull("artistName") ? null : json.optString("artistName", null);
        albumArtUrl = json.isNull("image") ? null : json.optString("image", null);
        artistArtUrl = json.isNull("artistImage") ? null : json.optString("artistImage", null);
        details = json.isNull("description") ? null : json.optString("description", null);
        streamUrl = json.isNull("streamUrl") ? null : json.optString("streamUrl", null);
        // album may be a nested object, whose name is used, or a plain value read as text. Without
        // either it is null.
        albumName = json.optJSONObject("album") != null ? json.optJSONObject("album").optString("name", null) : json.optString("album", null);
    }

    public String getTrackId() {
        return trackId;
    }

    public String getTrackArtId() {
        return trackArtId;
    }

    public String getTitle() {
        return title;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getAlbumArtUrl() {
        return albumArtUrl;
    }

    public String getArtistArtUrl() {
        return artistArtUrl;
    }

    public String getDetails() {
        return details;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getArtist() {
        return artistName;
    }

    public String getAlbum() {
        return albumName;
    }

    public String getCoverUrl() {
        return albumArtUrl;
    }

    public String getThumbnailUrl() {
        return albumArtUrl;
    }

    public String getImageUrl() {
        return albumArtUrl;
    }

    public String getArtistImageUrl() {
        return artistArtUrl;
    }

    /** The id that plays the song; null for a song that does not play. */
    public String getMediaId() {
        // Example: with streamUrl null this gives null even when trackId is "5"; with a stream URL
        // it gives "5". getTrackId itself is unaffected.
        return streamUrl != null ? trackId : null;
    }
}
