/*
 * Holds a podcast from a directory or search listing, and getEpisodes uses its id to fetch
 * /browse/podcast/id. Absent or JSON-null fields stay null.
 */
package com.solrovia.playfi.sdk.vtuner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A podcast (its episodes are VtunerPlayable items).
 */
public class VtunerPodcast implements java.io.Serializable {

    private String id;
    private String name;
    private String title;

    public VtunerPodcast() {
    }

    /**
     * Name and title are read from separate keys; neither falls back to the other.
     */
    public VtunerPodcast(JSONObject json) {
        id = json.isNull("id") ? null : json.optString("id", null);
        name = json.isNull("name") ? null : json.optString("name", null);
        title = json.isNull("title") ? null : json.optString("title", null);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }
}
