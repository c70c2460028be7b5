package com.solrovia.playfi.sdk.siriusxm.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A show with the episodes loaded for it.
 */
public class AODShow implements java.io.Serializable {

    private Show show;
    private int episodeCount;
    private Episode[] episodes;

    public AODShow() {
    }

    public AODShow(JSONObject json) {
        show = json.has("show") && !json.isNull("show") ? new Show(json.optJSONObject("show")) : null;
        episodeCount = json.optInt("episodeCount");
        JSONArray episodesJson = json.optJSONArray("episodes");
        if (episodesJson != null) {
            episodes = new Episode[episodesJson.length()];
            for (int i = 0; i < episodes.length; i++) {
                episodes[i] = new Episode(episodesJson.optJSONObject(i));
            }
        }
    }

    public Show getShow() {
        return show;
    }

    public int getEpisodeCount() {
        return episodeCount;
    }

    public Episode[] getEpisodes() {
        return episodes;
    }
}
