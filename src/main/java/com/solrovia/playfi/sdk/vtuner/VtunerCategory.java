/*
 * Holds one directory entry read from a JSON item: its id, its name and its kind. browse uses them
 * to build the next request path, and absent or JSON-null fields stay null.
 */
package com.solrovia.playfi.sdk.vtuner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A directory entry that holds stations, podcasts or more categories.
 */
public class VtunerCategory implements java.io.Serializable {

    private String id;
    private String name;
    private String type;

    public VtunerCategory() {
    }

    public VtunerCategory(JSONObject json) {
        id = json.isNull("id") ? null : json.optString("id", null);
        name = json.isNull("name") ? null : json.optString("name", null);
        // The JSON "kind" is stored as type; "node" entries are browsed by id alone, and other
        // kinds as /browse/type/id.
        type = json.isNull("kind") ? null : json.optString("kind", null);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
