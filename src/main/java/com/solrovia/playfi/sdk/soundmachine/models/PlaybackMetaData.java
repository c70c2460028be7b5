/*
 * Holds one item of a SoundMachine play queue, read once from a JSON object by its constructor and
 * then only read through getters. Artist and album accept either a plain text or an object with a
 * "name", and the MP3 address falls back to another key.
 */
package com.solrovia.playfi.sdk.soundmachine.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The song (or message) to play next, with its stream URLs.
 */
public class PlaybackMetaData implements java.io.Serializable {

    private String id;
    private String title;
    private String artist;
    private String album;
    private String playbackUrlMp3;
    private String playbackUrlOgg;
    private String playInstanceAccessKey;
    private boolean message;

    public PlaybackMetaData() {
    }

    public PlaybackMetaData(JSONObject json) {
        // The isNull test comes first, so that a missing key or a JSON null gives null rather than
        // a text; title, the Ogg URL and the access key use the same test.
        id = json.isNull("id") ? null : json.optString("id", null);
        title = json.isNull("title") ? null : json.optString("title", null);
        // Example: {"artist":{"name":"X"}} and {"artist":"X"} both give "X"; an object without
        // "name" gives null.
        artist = json.optJSONObject("artist") != null ? json.optJSONObject("artist").optString("name", null)
                : json.isNull("artist") ? null : json.optString("artist", null);
        album = json.optJSONObject("album") != null ? json.optJSONObject("album").optString("name", null)
                : json.isNull("album") ? null : json.optString("album", null);
        // Uses the "streamUrl" value when "playbackUrlMp3" is absent, and null when both are.
        playbackUrlMp3 = json.optString("playbackUrlMp3", json.optString("streamUrl", null));
        playbackUrlOgg = json.isNull("playbackUrlOgg") ? null : json.optString("playbackUrlOgg", null);
        playInstanceAccessKey = json.isNull("playInstanceAccessKey") ? null : json.optString("playInstanceAccessKey", null);
        // optBoolean gives false when "message" is missing.
        message = json.optBoolean("message");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getPlaybackUrlMp3() {
        return playbackUrlMp3;
    }

    public String getPlaybackUrlOgg() {
        return playbackUrlOgg;
    }

    public String getPlayInstanceAccessKey() {
        return playInstanceAccessKey;
    }

    public boolean isMessage() {
        return message;
    }
}
