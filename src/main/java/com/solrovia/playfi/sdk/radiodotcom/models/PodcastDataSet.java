/*
 * Turns the "items" array of a JSON page into Podcast objects in answer order; without that array
 * getPodcasts returns null, not an empty array, and the setter can replace it.
 */
package com.solrovia.playfi.sdk.radiodotcom.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of podcasts.
 */
public class PodcastDataSet implements java.io.Serializable {

    private Podcast[] podcasts;

    public PodcastDataSet() {
    }

    public PodcastDataSet(JSONObject json) {
        JSONArray podcastsJson = json.optJSONArray("items");
        if (podcastsJson != null) {
            podcasts = new Podcast[podcastsJson.length()];
            for (int i = 0; i < podcasts.length; i++) {
                podcasts[i] = new Podcast(podcastsJson.optJSONObject(i));
            }
        }
    }

    public Podcast[] getPodcasts() {
        return podcasts;
    }

    public void setPodcasts(Podcast[] podcasts) {
        this.podcasts = podcasts;
    }
}
