/*
 * Reads what one channel is playing now: its id, artist, song and current show, when there is one.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What a channel airs now.
 */
public class ChannelData implements java.io.Serializable {

    private String channelId;
    private String artistName;
    private String songName;
    private Show currentlyPlayingShow;

    public ChannelData() {
    }

    public ChannelData(JSONObject json) {
        // Each text field checks isNull first, so a JSON null becomes null and not the string
        // "null". A missing field is null too.
        channelId = json.isNull("channelId") ? null : json.optString("channelId", null);
        artistName = json.isNull("artistName") ? null : json.optString("artistName", null);
        songName = json.isNull("songName") ? null : json.optString("songName", null);
        // The show is built only when the key is present and not JSON null; otherwise it stays
        // null.
        currentlyPlayingShow = json.has("currentlyPlayingShow") && !json.isNull("currentlyPlayingShow") ? new Show(json.optJSONObject("currentlyPlayingShow")) : null;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getSongName() {
        return songName;
    }

    public Show getCurrentlyPlayingShow() {
        return currentlyPlayingShow;
    }
}
