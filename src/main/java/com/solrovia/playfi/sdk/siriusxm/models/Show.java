/*
 * Parses a show from JSON: its id, title, image, upcoming air date, channels and, when included,
 * its episodes. The "episodes" key is read two ways: as an object carrying a total, or as an array
 * of episodes. One response shape fills the episode count and the other fills the episode list.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A show with on-demand episodes.
 */
public class Show implements java.io.Serializable {

    private String guid;
    private String showTitle;
    private int aodEpisodeCount;
    private String imageUrl;
    private Channel[] channels;
    private Episode[] episodes;
    private String upcomingShowAirDate;

    public Show() {
    }

    public Show(JSONObject json) {
        guid = json.optString("id", null);
        showTitle = json.optString("title", null);
        // When "episodes" is an object such as {"total": 12}, the count is 12. Otherwise the count
        // comes from "aodEpisodeCount", and is 0 if that key is missing too.
        aodEpisodeCount = json.optJSONObject("episodes") != null ? json.optJSONObject("episodes").optInt("total") : json.optInt("aodEpisodeCount");
        imageUrl = json.optString("image", null);
        JSONArray channelsJson = json.optJSONArray("channels");
        if (channelsJson != null) {
            channels = new Channel[channelsJson.length()];
            for (int i = 0; i < channels.length; i++) {
                channels[i] = new Channel(channelsJson.optJSONObject(i));
            }
        }
        // Left null when the key is absent.
        upcomingShowAirDate = json.optString("upcomingAirDate", null);
        // optJSONArray yields null when "episodes" is an object, so in that shape episodes stays
        // null even though the count can be non-zero.
        JSONArray episodesJson = json.optJSONArray("episodes");
        if (episodesJson != null) {
            episodes = new Episode[episodesJson.length()];
            for (int i = 0; i < episodes.length; i++) {
                episodes[i] = new Episode(episodesJson.optJSONObject(i));
            }
        }
    }

    public String getGuid() {
        return guid;
    }

    public String getShowTitle() {
        return showTitle;
    }

    public int getAodEpisodeCount() {
        return aodEpisodeCount;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Channel[] getChannels() {
        return channels;
    }

    public Episode[] getEpisodes() {
        return episodes;
    }

    /** When the next episode airs, for a show without episodes yet (null when unknown). */
    public String getUpcomingShowAirDate() {
        return upcomingShowAirDate;
    }
}
