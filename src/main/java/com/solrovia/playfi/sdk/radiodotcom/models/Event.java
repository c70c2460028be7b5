/*
 * Wraps the "currentEventData" object of a station's event answer as CurrentEventData, leaving it
 * null when the key is absent or JSON null.
 */
package com.solrovia.playfi.sdk.radiodotcom.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The current event of a station.
 */
public class Event implements java.io.Serializable {

    private CurrentEventData currentEventData;

    public Event() {
    }

    public Event(JSONObject json) {
        currentEventData = json.has("currentEventData") && !json.isNull("currentEventData") ? new CurrentEventData(json.optJSONObject("currentEventData")) : null;
    }

    public CurrentEventData getCurrentEventData() {
        return currentEventData;
    }
}
