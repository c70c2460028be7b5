/*
 * Holds an id and a name, read from a JSON object or set by hand; RhapsodyStation extends it and
 * RhapsodyTrack uses it for its album and artist.
 */
package com.solrovia.playfi.sdk.rhapsody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A reference to a catalogue item: its id and name.
 */
public class RhapsodyItem implements java.io.Serializable {

    private String id;
    private String name;

    public RhapsodyItem() {
    }

    public RhapsodyItem(JSONObject json) {
        // isNull is true for a missing key as well as a JSON null, so both leave the field null;
        // any other value is stored as its text.
        id = json.isNull("id") ? null : json.optString("id", null);
        name = json.isNull("name") ? null : json.optString("name", null);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
