/*
 * Reads a genre's id and name from a JSON object and builds its subgenres by calling this same
 * constructor on each nested object, so the tree goes as deep as the JSON does.
 */
package com.solrovia.playfi.sdk.rhapsody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A genre, with its subgenres.
 */
public class RhapsodyGenre implements java.io.Serializable {

    private String id;
    private String name;
    private RhapsodyGenre[] subgenres;

    public RhapsodyGenre() {
    }

    public RhapsodyGenre(JSONObject json) {
        id = json.isNull("id") ? null : json.optString("id", null);
        name = json.isNull("name") ? null : json.optString("name", null);
        JSONArray subgenresJson = json.optJSONArray("subgenres");
        // Without a subgenres array the field stays null, so leaf genres may show null rather than
        // empty.
        if (subgenresJson != null) {
            subgenres = new RhapsodyGenre[subgenresJson.length()];
            for (int i = 0; i < subgenres.length; i++) {
                subgenres[i] = new RhapsodyGenre(subgenresJson.optJSONObject(i));
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public RhapsodyGenre[] getSubgenres() {
        return subgenres;
    }
}
