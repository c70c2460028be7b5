/*
 * Parses the user's favourites response into three arrays of channels, shows and episodes. Each
 * array is built by handing every element of the matching JSON array, in order, to that model's
 * JSON constructor. An array stays null when its key is missing, while a present but empty JSON
 * array gives a length-zero array, so callers must handle both.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's favourite channels and shows.
 */
public class FavoriteDataSet implements java.io.Serializable {

    private Channel[] channels;
    private Show[] shows;
    private Episode[] episodes;

    public FavoriteDataSet() {
    }

    public FavoriteDataSet(JSONObject json) {
        JSONArray channelsJson = json.optJSONArray("channels");
        if (channelsJson != null) {
            channels = new Channel[channelsJson.length()];
            for (int i = 0; i < channels.length; i++) {
                channels[i] = new Channel(channelsJson.optJSONObject(i));
            }
        }
        JSONArray showsJson = json.optJSONArray("shows");
        if (showsJson != null) {
            shows = new Show[showsJson.length()];
            for (int i = 0; i < shows.length; i++) {
                shows[i] = new Show(showsJson.optJSONObject(i));
            }
        }
        // Each episode is parsed by the same constructor as elsewhere, so it carries its own
        // channels and show title.
        JSONArray episodesJson = json.optJSONArray("episodes");
        if (episodesJson != null) {
            episodes = new Episode[episodesJson.length()];
            for (int i = 0; i < episodes.length; i++) {
                episodes[i] = new Episode(episodesJson.optJSONObject(i));
            }
        }
    }

    public Channel[] getChannels() {
        return channels;
    }

    public Show[] getShows() {
        return shows;
    }

    public Episode[] getEpisodes() {
        return episodes;
    }
}
