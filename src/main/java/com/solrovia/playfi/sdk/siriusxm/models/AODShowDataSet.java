/*
 * Builds a list of shows and a list of episodes from one service answer. Each "items" entry
 * becomes an AODShow and each "episodes" entry an Episode, in their original order.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows with their on-demand episodes.
 */
public class AODShowDataSet implements java.io.Serializable {

    private AODShow[] aodShows;
    private Episode[] episodes;

    public AODShowDataSet() {
    }

    public AODShowDataSet(JSONObject json) {
        JSONArray aodShowsJson = json.optJSONArray("items");
        // A missing "items" or "episodes" array leaves that field null rather than empty, so
        // callers must check the getters for null.
        if (aodShowsJson != null) {
            aodShows = new AODShow[aodShowsJson.length()];
            for (int i = 0; i < aodShows.length; i++) {
                aodShows[i] = new AODShow(aodShowsJson.optJSONObject(i));
            }
        }
        JSONArray episodesJson = json.optJSONArray("episodes");
        if (episodesJson != null) {
            episodes = new Episode[episodesJson.length()];
            for (int i = 0; i < episodes.length; i++) {
                episodes[i] = new Episode(episodesJson.optJSONObject(i));
            }
        }
    }

    public AODShow[] getAodShows() {
        return aodShows;
    }

    public Episode[] getEpisodes() {
        return episodes;
    }
}
