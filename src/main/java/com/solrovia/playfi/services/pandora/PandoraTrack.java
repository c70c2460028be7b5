/*
 * Holds one track fetched for a station: the stream URL and text that playItem hands to the
 * player, and the ad flag that blocks rating and bookmarking.
 */
package com.solrovia.playfi.services.pandora;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A track a station plays.
 */
public class PandoraTrack implements java.io.Serializable {

    private String trackToken;
    private String title;
    private String artist;
    private String album;
    private String streamUrl;
    private String artUrl;
    private boolean ad;
    private int duration;

    public PandoraTrack() {
    }

    public PandoraTrack(JSONObject json) {
        // The JSON "id" serves as the track token for ratings and bookmarks.
        trackToken = json.isNull("id") ? null : json.optString("id", null);
        title = json.isNull("title") ? null : json.optString("title", null);
        // Tries the name in an "artist" object, then an "artist" string, then "artistName"; for
        // example, a track with only artistName "X" gives X.
        artist = json.optJSONObject("artist") != null ? json.optJSONObject("artist").optString("name", null)
                : json.optString("artist", json.optString("artistName", null));
        // An "album" object gives its name; otherwise the plain string is used, with a JSON null
        // kept as null.
        album = json.optJSONObject("album") != null ? json.optJSONObject("album").optString("name", null)
                : json.isNull("album") ? null : json.optString("album", null);
        streamUrl = json.isNull("streamUrl") ? null : json.optString("streamUrl", null);
        artUrl = json.isNull("image") ? null : json.optString("image", null);
        ad = json.optBoolean("ad");
        // Zero when the key is absent.
        duration = json.optInt("duration");
    }

    public String getTrackToken() {
        return trackToken;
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

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getArtUrl() {
        return artUrl;
    }

    public boolean isAd() {
        return ad;
    }

    public int getDuration() {
        return duration;
    }

    /** Ads can't be rated. */
    public boolean isRatingAllowed() {
        return !ad;
    }
}
