/*
 * Turns the "items" array of a JSON page into Episode objects in answer order; without that array
 * getEpisodes returns null, not an empty array, and the setter can replace the page.
 */
package com.solrovia.playfi.sdk.radiodotcom.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of episodes.
 */
public class EpisodeDataSet implements java.io.Serializable {

    private Episode[] episodes;

    public EpisodeDataSet() {
    }

    public EpisodeDataSet(JSONObject json) {
        JSONArray episodesJson = json.optJSONArray("items");
        if (episodesJson != null) {
            episodes = new Episode[episodesJson.length()];
            for (int i = 0; i < episodes.length; i++) {
                episodes[i] = new Episode(episodesJson.optJSONObject(i));
            }
        }
    }

    public Episode[] getEpisodes() {
        return episodes;
    }

    public void setEpisodes(Episode[] episodes) {
        this.episodes = episodes;
    }
}
