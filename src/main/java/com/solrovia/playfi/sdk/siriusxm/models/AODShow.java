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

    /**
     * A show as the service lists it (its fields flat), with its episodes when the answer holds an
     * "episodes" page.
     */
    public AODShow(JSONObject json) {
        show = json.optJSONObject("show") != null ? new Show(json.optJSONObject("show")) : new Show(json);
        JSONObject page = json.optJSONObject("episodes");
        JSONArray episodesJson = page != null ? page.optJSONArray("items") : json.optJSONArray("episodes");
        if (episodesJson != null) {
            episodes = new Episode[episodesJson.length()];
            for (int i = 0; i < episodes.length; i++) {
                episodes[i] = new Episode(episodesJson.optJSONObject(i));
            }
        }
        episodeCount = page != null ? page.optInt("total") : episodes != null ? episodes.length : json.optInt("episodeCount");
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
