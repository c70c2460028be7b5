/*
 * Holds one episode read from a JSON item, with the stream URL and podcast id that playEpisode
 * passes to the player.
 */
package com.solrovia.playfi.sdk.vtuner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A playable podcast episode.
 */
public class VtunerPlayable implements java.io.Serializable {

    private String id;
    private String podcastId;
    private String title;
    private String subtitle;
    private String streamUrl;

    public VtunerPlayable() {
    }

    public VtunerPlayable(JSONObject json) {
        id = json.isNull("id") ? null : json.optString("id", null);
        // Sent to the player as the item id when the episode plays.
        podcastId = json.isNull("podcastId") ? null : json.optString("podcastId", null);
        title = json.isNull("title") ? null : json.optString("title", null);
        subtitle = json.isNull("subtitle") ? null : json.optString("subtitle", null);
        // Prefers "mediaUrl", then "streamUrl", and is null when neither key is present.
        streamUrl = json.optString("mediaUrl", json.optString("streamUrl", null));
    }

    public String getId() {
        return id;
    }

    public String getPodcastId() {
        return podcastId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getStreamUrl() {
        return streamUrl;
    }
}
